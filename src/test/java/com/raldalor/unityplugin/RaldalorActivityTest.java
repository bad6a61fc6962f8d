/*
 * Checks RaldalorActivity under Robolectric against the stub Crittercism and Aggregator, whose log
 * lines, read by tag, record which calls the activity made. Each test launches its own activity,
 * drives one or two public methods, then inspects those logs and the container with id 12345 in
 * the content frame. setMetaData changes the manifest metadata the activity reads at launch, so it
 * takes effect only for launches after it.
 */
package com.raldalor.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RaldalorActivityTest {

	/**
	 * setup() runs create, start, postCreate, resume and visible, so the aggregator has already
	 * logged onStart and onResume when this returns.
	 */
	private static RaldalorActivity launch() {
		return Robolectric.buildActivity(RaldalorActivity.class).setup().get();
	}

	/**
	 * Keeps only the message text, in logging order; logs from every launch within one test
	 * accumulate here.
	 */
	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/**
	 * Counts direct children with the container id, because findViewById would stop at the first
	 * and hide a duplicate.
	 */
	private static int containers(RaldalorActivity activity) {
		ViewGroup root = activity.findViewById(android.R.id.content);
		int count = 0;
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i).getId() == 12345)
				count++;
		return count;
	}

	private static void assertContainer(RaldalorActivity activity, int width, int height,
			int gravity, int left, int top, int right, int bottom) {
		RelativeLayout container = activity.findViewById(12345);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
		assertEquals(1, containers(activity));
		assertEquals(width, lp.width);
		assertEquals(height, lp.height);
		assertEquals(gravity, lp.gravity);
		assertEquals(left, lp.leftMargin);
		assertEquals(top, lp.topMargin);
		assertEquals(right, lp.rightMargin);
		assertEquals(bottom, lp.bottomMargin);
	}

	/**
	 * A null Bundle means no metadata at all, while an empty one has metadata but lacks the id
	 * key.
	 */
	private static void setMetaData(Bundle metaData) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.raldalor.unityplugin")
				.applicationInfo.metaData = metaData;
	}

	@Test
	public void launchInitialisesCrittercismAndPlacesDefaultContainer() {
		RaldalorActivity activity = launch();
		// Also expects the aggregator to have been built with debug false.
		assertEquals(List.of("initialize sample-crittercism-app-id"), logs("Crittercism"));
		assertEquals("Aggregator debug=false", logs("Aggregator").get(0));
		assertContainer(activity, 320, 50, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0);
	}

	@Test
	public void launchWithoutCrittercismIdOrMetadataStillStarts() {
		// Both launches must still place the default 320 x 50 top-left container; contains() is
		// used because two launches add two lots of logs.
		setMetaData(new Bundle());
		assertContainer(launch(), 320, 50, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0);
		setMetaData(null);
		assertContainer(launch(), 320, 50, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0);
		assertTrue(logs("Crittercism").isEmpty());
		assertTrue(logs("RALDALORACTIVITY").contains("Error reading crittercism Id from Manifest file."));
	}

	@Test
	public void secondLaunchAndRecreateInSameProcessStart() {
		launch();
		assertContainer(launch(), 320, 50, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0);
		// recreate() builds a new instance; the context check below shows the container was made
		// for it rather than carried over from the old one.
		RaldalorActivity recreated =
				Robolectric.buildActivity(RaldalorActivity.class).setup().recreate().get();
		assertContainer(recreated, 320, 50, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0);
		assertSame(recreated, recreated.findViewById(12345).getContext());
	}

	@Test
	public void configureCustomLayoutRebuildsOneContainer() {
		RaldalorActivity activity = launch();
		// Code 5 gives BOTTOM | CENTER_HORIZONTAL and the last four arguments land in left, top,
		// right, bottom; code 7 then gives gravity 0 with still one container, so each call
		// replaces rather than adds.
		activity.configureCustomLayout(480, 75, 5, 1, 2, 3, 4);
		assertContainer(activity, 480, 75, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 1, 2, 3, 4);
		activity.configureCustomLayout(300, 60, 7, 0, 0, 0, 0);
		assertContainer(activity, 300, 60, 0, 0, 0, 0, 0);
	}

	@Test
	public void showAdFillsTheContainer() {
		RaldalorActivity activity = launch();
		activity.showAd("level_end", 3);
		// triggerId=null shows the activity passes no trigger id; the single child is the stub's
		// placeholder.
		assertTrue(logs("Aggregator").contains(
				"showAd triggerParam=level_end triggerId=null level=3 container=12345"));
		assertEquals(1, ((RelativeLayout) activity.findViewById(12345)).getChildCount());
	}

	@Test
	public void showXpromoAdReachesTheAggregator() {
		launch().showXpromoAd(4);
		assertTrue(logs("Aggregator").contains("showXpromoAd level=4"));
	}

	@Test
	public void showRatingRequestsARating() {
		launch().showRating(5);
		assertTrue(logs("Aggregator").contains("requestRating level=5"));
	}

	@Test
	public void closeAdThenConfigureMakesNewContainer() {
		RaldalorActivity activity = launch();
		activity.showAd("level_end", 3);
		RelativeLayout before = activity.findViewById(12345);
		activity.closeAd(true);
		assertTrue(logs("Aggregator").contains("closeAd isAppClosing=true"));
		assertEquals(0, before.getChildCount());
		// After closeAd the next configure must create a fresh container object, yet leave only
		// one in the content frame.
		activity.configureCustomLayout(320, 50, 0, 0, 0, 0, 0);
		assertNotSame(before, activity.findViewById(12345));
		assertEquals(1, containers(activity));
	}

	@Test
	public void togglePortraitRequestsLandscape() {
		RaldalorActivity activity = launch();
		// Default qualifiers give portrait, so the toggle asks for landscape and tells the
		// aggregator.
		activity.onToggleOrientation();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(logs("Aggregator").contains("setAppOrientation"));
	}

	@Test
	@Config(qualifiers = "land")
	public void toggleLandscapeRequestsPortrait() {
		RaldalorActivity activity = launch();
		activity.onToggleOrientation();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void lifecycleReachesTheAggregator() {
		ActivityController<RaldalorActivity> controller =
				Robolectric.buildActivity(RaldalorActivity.class).setup();
		controller.pause().stop();
		// The exact list pins the order: the aggregator is built before onStart, and each
		// lifecycle step is forwarded once.
		assertEquals(List.of("Aggregator debug=false", "onStart", "onResume", "onPause", "onStop"),
				logs("Aggregator"));
	}

	@Test
	public void backKeyGoesToTheAggregatorFirst() {
		RaldalorActivity activity = launch();
		activity.showAd("level_end", 3);
		// The first press is consumed by closing the open ad, so the activity stays; the second
		// finds no ad open and finishes it.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
