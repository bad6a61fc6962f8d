// Stand-in for the ad service's aggregator, which the game brings; no ad network is reached. Each
// call logs its name and arguments under the tag "Aggregator". showAd puts a solid placeholder into
// the container it is given, and the back key or closeAd closes an open ad. It is left out of the
// plug-in's jar.
package com.kiwi.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class Aggregator {
	private static final String TAG = "Aggregator";

	private final Activity activity;
	private View placeholder;
	private boolean adOpen;

	public Aggregator(Activity activity, boolean debug) {
		this.activity = activity;
		Log.d(TAG, "Aggregator debug=" + debug);
	}

	public void onStart() {
		Log.d(TAG, "onStart");
	}

	public void onStop() {
		Log.d(TAG, "onStop");
	}

	public void onPause() {
		Log.d(TAG, "onPause");
	}

	public void onResume() {
		Log.d(TAG, "onResume");
	}

	public boolean onBackPressed() {
		boolean consumed = adOpen;
		Log.d(TAG, "onBackPressed consumed=" + consumed);
		if (consumed)
			closeAd(false);
		return consumed;
	}

	public void showAd(String triggerParam, String triggerId, int level,
			RelativeLayout container) {
		Log.d(TAG, "showAd triggerParam=" + triggerParam + " triggerId="
				+ triggerId + " level=" + level + " container="
				+ (container == null ? null : container.getId()));
		if (container != null) {
			removePlaceholder();
			placeholder = new View(activity);
			placeholder.setBackgroundColor(Color.rgb(255, 140, 0));
			container.addView(placeholder, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		adOpen = true;
	}

	public void showXpromoAd(int level) {
		Log.d(TAG, "showXpromoAd level=" + level);
		adOpen = true;
	}

	public void requestRating(int level) {
		Log.d(TAG, "requestRating level=" + level);
	}

	public void closeAd(boolean isAppClosing) {
		Log.d(TAG, "closeAd isAppClosing=" + isAppClosing);
		removePlaceholder();
		adOpen = false;
	}

	public String getAppOrientationAtRuntime() {
		String orientation = activity.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
		Log.d(TAG, "getAppOrientationAtRuntime " + orientation);
		return orientation;
	}

	public void setAppOrientation() {
		Log.d(TAG, "setAppOrientation");
	}

	private void removePlaceholder() {
		if (placeholder != null && placeholder.getParent() != null)
			((ViewGroup) placeholder.getParent()).removeView(placeholder);
		placeholder = null;
	}
}
