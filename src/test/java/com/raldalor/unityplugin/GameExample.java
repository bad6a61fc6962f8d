/*
 * Runs one scripted session against the plug-in activity under Robolectric; ShadowLog.stream
 * routes the stubs' log lines to the console, so each call's logged arguments print under its
 * heading, followed by the container's state where that step changes it.
 */
package com.raldalor.unityplugin;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part: it launches RaldalorActivity as the game's launcher activity,
 * calls its public methods as the game's scripts do, and prints what came of each. Surefire's
 * default run skips it; run it with: mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	/**
	 * Reads the container's params as FrameLayout.LayoutParams, so this relies on its parent being
	 * a FrameLayout; gravity prints in hex, e.g. BOTTOM 0x50 | CENTER_HORIZONTAL 0x01 gives 0x51.
	 */
	private static void printContainer(RaldalorActivity activity) {
		RelativeLayout container = activity.findViewById(12345);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
		System.out.println("  container 12345: " + lp.width + " x " + lp.height + " px, margins "
				+ lp.leftMargin + "," + lp.topMargin + "," + lp.rightMargin + ","
				+ lp.bottomMargin + ", gravity 0x" + Integer.toHexString(lp.gravity)
				+ ", views inside " + container.getChildCount());
	}

	@Test
	public void playTheGame() {
		// Set before launch so that lines logged during onCreate print too.
		ShadowLog.stream = System.out;

		System.out.println("== launch");
		RaldalorActivity activity = Robolectric.buildActivity(RaldalorActivity.class).setup().get();
		printContainer(activity);

		System.out.println("== configureCustomLayout(480, 75, 5, 10, 0, 10, 20)");
		// Position code 5 yields gravity 0x51 in the tests, so this expects a 480 x 75 box with
		// left, top, right and bottom margins 10, 0, 10 and 20.
		activity.configureCustomLayout(480, 75, 5, 10, 0, 10, 20);
		printContainer(activity);

		System.out.println("== showAd(\"level_complete\", 3)");
		// The stub adds one placeholder, so views inside goes from 0 to 1.
		activity.showAd("level_complete", 3);
		printContainer(activity);

		System.out.println("== showXpromoAd(3)");
		activity.showXpromoAd(3);

		System.out.println("== showRating(3)");
		activity.showRating(3);

		System.out.println("== onToggleOrientation()");
		activity.onToggleOrientation();
		System.out.println("  requested orientation: " + activity.getRequestedOrientation()
				+ " (0 landscape, 1 portrait)");

		System.out.println("== closeAd(false)");
		// This clears the open-ad flag that showXpromoAd set, so the back key below is not
		// consumed and the activity finishes.
		activity.closeAd(false);
		printContainer(activity);

		System.out.println("== back key");
		activity.onBackPressed();
		System.out.println("  activity finishing: " + activity.isFinishing());
	}
}
