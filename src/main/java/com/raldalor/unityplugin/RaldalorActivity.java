package com.raldalor.unityplugin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.crittercism.app.Crittercism;
import com.kiwi.ads.Aggregator;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

/**
 * Holds the ad state in static fields, so every call acts on the most recently created instance
 * and its aggregator.
 */
public class RaldalorActivity extends UnityPlayerActivity {
	private static final String TAG = RaldalorActivity.class
			.getSimpleName().toUpperCase(Locale.US);

	private static Activity raldalorActivity;
	private static Aggregator aggregator;
	private static String triggerParam;
	private static String triggerId;
	private static int triggerLevel;
	private static RelativeLayout customLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String crittercismId = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getString("crittercismId");
			
			if(UnityConfig.DEBUG) {
				Log.d(TAG, "Crittercism ID (from Manifest): " + crittercismId);
			}
			
			// A missing key gives null and skips initialisation. Missing application metadata
			// raises the NullPointerException caught below.
			if (crittercismId != null)
				Crittercism.initialize(getApplicationContext(), crittercismId);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "Error reading crittercism Id from Manifest file.");
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.d(TAG, "Error reading crittercism Id from Manifest file.");
			e.printStackTrace();
		}

		raldalorActivity = this;

		// This runs after the manifest log above, so that log obeys the earlier flag value, while
		// the aggregator and all later logs see false.
		UnityConfig.DEBUG = false;
		aggregator = new Aggregator(this, UnityConfig.DEBUG);

		if(UnityConfig.DEBUG) {
			Log.d(TAG, "Raldalor onCreate");
		}

		setupDefaultLayoutSettings();
	}

	/**
	 * Sets up any default values to the customlayout params. These are the
	 * values that will be used to show the bannerads if no values are passed by
	 * the unity client/developer.
	 */
	private void setupDefaultLayoutSettings() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("unity_customlayout_width", 320);
		editor.putInt("unity_customlayout_height", 50);
		// Writes 0 (top left). The 1 default in prepCustomLayout only applies if this key was
		// never stored.
		editor.putInt("unity_customlayout_alignment", 0);
		editor.putInt("unity_customlayout_marginLeft", 0);
		editor.putInt("unity_customlayout_marginTop", 0);
		editor.putInt("unity_customlayout_marginRight", 0);
		editor.putInt("unity_customlayout_marginBottom", 0);
		// The flag makes prepCustomLayout rebuild the container. It is cleared again once the
		// layout is applied.
		editor.putBoolean("unity_customlayout_prefStateChanged", true);
		// The values are stored before prepCustomLayout runs, because its runnable reads them back
		// from the preferences.
		editor.commit();

		prepCustomLayout();
	}

	/**
	 * Updates the default values stored in the sharedPreferences
	 * 
	 * @param width
	 *            Explicit Dimension width for the RelativeLayout holding the
	 *            bannerview
	 * @param height
	 *            Explicit Dimension height for the RelativeLayout holding the
	 *            bannerview
	 * @param alignment
	 *            Gravity value for the RelativeLayout holding the bannerview
	 * @param marginLeft
	 *            Left margin value for the RelativeLayout holding the
	 *            bannerview
	 * @param marginTop
	 *            Top margin value for the RelativeLayout holding the bannerview
	 * @param marginRight
	 *            Right margin value for the RelativeLayout holding the
	 *            bannerview
	 * @param marginBottom
	 *            Bottom margin value for the RelativeLayout holding the
	 *            bannerview
	 */
	public void configureCustomLayout(int width, int height, int alignment,
			int marginLeft, int marginTop, int marginRight, int marginBottom) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("unity_customlayout_width", width);
		editor.putInt("unity_customlayout_height", height);
		editor.putInt("unity_customlayout_alignment", alignment);
		editor.putInt("unity_customlayout_marginLeft", marginLeft);
		editor.putInt("unity_customlayout_marginTop", marginTop);
		editor.putInt("unity_customlayout_marginRight", marginRight);
		editor.putInt("unity_customlayout_marginBottom", marginBottom);
		editor.putBoolean("unity_customlayout_prefStateChanged", true);
		// The values are stored before prepCustomLayout runs, because its runnable reads them back
		// from the preferences.
		editor.commit();
		
		prepCustomLayout();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(UnityConfig.DEBUG) {
			Log.d(TAG, "Raldalor onStart");
		}

		aggregator.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(UnityConfig.DEBUG) {
			Log.d(TAG, "Raldalor onStop");
		}

		aggregator.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(UnityConfig.DEBUG) {
			Log.d(TAG, "Raldalor onPause");
		}

		aggregator.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(UnityConfig.DEBUG) {
			Log.d(TAG, "Raldalor onResume");
		}
		aggregator.onResume();
	}

	@Override
	public void onBackPressed() {
		if(UnityConfig.DEBUG) {
			Log.d(TAG, "Raldalor onBackPressed");
		}
		// The aggregator gets the back press first. The default back behaviour runs only when it
		// returns false.
		if (!aggregator.onBackPressed())
			super.onBackPressed();
	}

	/**
	 * Fn calledby the client app to close the custom layout which holds the banner ad
	 * @param isAppClosing -> value passed by the client app to indicate what action to take. 
	 * This param will be passed along as it is to the adapter.
	 */
	public void closeAd(boolean isAppClosing) {
		if(aggregator == null) {
			if(UnityConfig.DEBUG) {
				Log.d(TAG, "Raldalor closeAd - aggregator object is null");
			}
		}
		if(UnityConfig.DEBUG) {
			Log.d(TAG, "Raldalor closeAd");
		}
		aggregator.closeAd(isAppClosing);
		
		/**
		 * Dereferencing custom layout after a full close event only. 
		 * 
		 */
		customLayout = null;
	}
	
	/**
	 * Toggles the orientation of the app runtime. Lets the adapters know if the
	 * orientation change has been triggered.
	 */

	public void onToggleOrientation() {
		// Any reported orientation other than "landscape" switches to landscape. The aggregator is
		// told afterwards, once the new orientation is requested.
		if (aggregator.getAppOrientationAtRuntime().equals("landscape")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} 
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		aggregator.setAppOrientation();
	}

	/**
	 * Fn invoked by the app to show a rating box based on the user
	 * level.
	 * 
	 * @param level
	 *            user level
	 */
	public void showRating(int level) {
		if(aggregator == null) {
			if(UnityConfig.DEBUG) {
				Log.d(TAG, "Raldalor  showXpromoAd - aggregator object is null");
			}
		}
		else {
			if(UnityConfig.DEBUG) {
				Log.d(TAG, "Raldalor  showXpromoAd");
			}
			aggregator.requestRating(level);
		}

	}

	/**
	 * UI thread fn invoked by the app to show an ad based on the user level and
	 * the player's interaction with the app.
	 * 
	 * @param triggerParam
	 *            action the player performs to trigger the ad show function
	 * @param triggerLevel
	 *            user level
	 */
	public void showAd(final String triggerParam, final int triggerLevel) {
		// The runnable uses this call's own arguments, so a second call that comes before it runs
		// does not change them.
		RaldalorActivity.triggerParam = triggerParam;
		// No trigger id is ever passed from here. The aggregator always receives null.
		triggerId = null;
		RaldalorActivity.triggerLevel = triggerLevel;
		raldalorActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(aggregator == null) {
					if(UnityConfig.DEBUG) {
						Log.d(TAG, "Raldalor showAd - aggregator object is null");
					}
				}
				if(UnityConfig.DEBUG) {
					Log.d(TAG, "Raldalor showAd");
				}

				// The container is looked up by the id that prepCustomLayout assigns. This is null
				// if no container is attached.
				customLayout = raldalorActivity.findViewById(12345);
				aggregator.showAd(triggerParam, triggerId,
						triggerLevel, customLayout);
			}
		});
	}

	/**
	 * UI thread fn invoked by the client app to show an ad based on the player
	 * level.
	 * 
	 * @param triggerLevel
	 *            user level
	 */
	public void showXpromoAd(final int triggerLevel) {
		RaldalorActivity.triggerLevel = triggerLevel;
		raldalorActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(aggregator == null) {
					if(UnityConfig.DEBUG) {
						Log.d(TAG, "Raldalor showXpromoAd - aggregator object is null");
					}
				}
				else {
					if(UnityConfig.DEBUG) {
						Log.d(TAG, "Raldalor showAd");
					}
					aggregator.showXpromoAd(triggerLevel);
				}
			}
		});
	}

	/**
	 * Preprocessor fn that creates or updates an existing relativelayout
	 * attribute so that the raldalor SDK can fire off its creative.
	 */
	private void prepCustomLayout() {
		// The view changes must happen on the UI thread. Nothing is done unless the preferences
		// were marked changed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(UnityConfig.DEBUG) {
					Log.d(TAG, "Raldalor prepCustomLayout: " + customLayout);
				}
				
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(raldalorActivity);
				boolean isPrefsModified = prefs.getBoolean(
						"unity_customlayout_prefStateChanged", false);
				
				if(UnityConfig.DEBUG) {
					Log.d(TAG, "Raldalor prepCustomLayout, pref modified: "
							+ isPrefsModified);
				}

				if (isPrefsModified) {
					ViewGroup rootView = findViewById(android.R.id.content);
					RelativeLayout relLayout = findViewById(12345);
					// An existing container is detached first. The same customLayout object may be
					// added again below, and a view can have only one parent.
					if (relLayout != null)
						try{
							rootView.removeView(relLayout);
						}
						catch(Exception e) {
							Log.d(TAG, "exception while trying to remove view from root view, message: " +
							 e.getMessage());
						}
					
					// The object kept from an earlier call is reused. A new one is created at first
					// use, after closeAd clears it, or when the kept one still sits in an earlier
					// instance's content view.
					if (customLayout == null || customLayout.getParent() != null) {
						customLayout = new RelativeLayout(raldalorActivity);
					}

					int prefWidth = prefs.getInt("unity_customlayout_width",
							320);
					int prefHeight = prefs
							.getInt("unity_customlayout_height", 50);
					int prefAlignment = prefs.getInt(
							"unity_customlayout_alignment", 1);
					int prefMarginLeft = prefs.getInt(
							"unity_customlayout_marginLeft", 0);
					int prefMarginTop = prefs.getInt(
							"unity_customlayout_marginTop", 0);
					int prefMarginRight = prefs.getInt(
							"unity_customlayout_marginRight", 0);
					int prefMarginBottom = prefs.getInt(
							"unity_customlayout_marginBottom", 0);
					
					if (UnityConfig.DEBUG) {
						Log.d(TAG, "pref width: " + prefWidth);
						Log.d(TAG, "pref height: " + prefHeight);
						Log.d(TAG, "pref alignemnt: " + prefAlignment);
						Log.d(TAG, "pref marginLeft: " + prefMarginLeft);
						Log.d(TAG, "pref marginTop: " + prefMarginTop);
						Log.d(TAG, "pref marginRight: " + prefMarginRight);
						Log.d(TAG, "pref marginBottom: " + prefMarginBottom);
					}
					// This id is how showAd and later rebuilds find the container.
					customLayout.setId(12345);

					// Sizes are raw pixels with a scale of 1: the defaults give a 320 x 50 pixel
					// container. The cast below relies on the content root turning these params
					// into FrameLayout.LayoutParams when the view is added.
					rootView.addView(customLayout, getWindowLayoutParams(
							prefWidth, prefHeight));
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) customLayout
							.getLayoutParams();

					// Margins and gravity are changed after the view is added. The requestLayout
					// call below makes them take effect.
					lp.setMargins(prefMarginLeft, prefMarginTop,
							prefMarginRight, prefMarginBottom);

					int gravity = 0;
					switch (prefAlignment) {
					case 0: // top left
						gravity = Gravity.TOP | Gravity.LEFT;
						break;
					case 1: // top center
						gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
						break;
					case 2: // top right
						gravity = Gravity.TOP | Gravity.RIGHT;
						break;
					case 3: // center
						gravity = Gravity.CENTER;
						break;
					case 4: // bottom left
						gravity = Gravity.BOTTOM | Gravity.LEFT;
						break;
					case 5: // bottom center
						gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
						break;
					case 6: // bottom right
						gravity = Gravity.BOTTOM | Gravity.RIGHT;
						break;

					// An alignment outside 0 to 6 leaves the gravity at 0, with no gravity bits
					// set.
					default:
						break;
					}
					lp.gravity = gravity;
					customLayout.requestLayout();
					
					if(UnityConfig.DEBUG) {
						Log.d(TAG, "jordan: " + "Setting bannerContainerWidth = "
								+ customLayout.getWidth()
								+ ", bannerContainerHeight = "
								+ customLayout.getHeight() + ", measuredWidth = "
								+ customLayout.getMeasuredWidth()
								+ ", measuredHeight = "
								+ customLayout.getMeasuredHeight()
								+ ", layoutHeight = "
								+ customLayout.getLayoutParams().height
								+ ", layoutwidth = "
								+ customLayout.getLayoutParams().width);
					}

					SharedPreferences.Editor editor = prefs.edit();
					// Clearing the flag makes later calls do nothing until configureCustomLayout
					// or setupDefaultLayoutSettings marks the preferences changed again.
					editor.putBoolean("unity_customlayout_prefStateChanged",
							false);
					editor.commit();
				}
			}
		});
	}

	/**
	 * Returns the params for the relativelayout container view
	 * @param width normalised width value
	 * @param height normalised height value
	 * @return returns the layout params to be used by the relativeLayout container view
	 */
	private ViewGroup.LayoutParams getWindowLayoutParams( int width,
			int height) {
		
        // The scale is fixed at 1, so width and height pass through unchanged, e.g. 320 stays 320.
        int scale = 1;
        
        if(UnityConfig.DEBUG) {
        	Log.d(TAG, "Scale obtained before setting dimensions of BannerView, SCALE: " + scale +
                    ", hence WIDTH: " + scale*width + ", and HEIGHT: "
                    + scale*height);
        }
        
        return new ViewGroup.LayoutParams(scale * width, scale * height);
	}
}
