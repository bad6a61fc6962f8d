// Stand-in for the Crittercism crash-reporting client, which the game brings: it only logs the app
// id it is given. It is left out of the plug-in's jar.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {
	/**
	 * Installs no crash handler and sends nothing, unlike the real client's initialize.
	 */
	public static void initialize(Context context, String appId) {
		Log.d("Crittercism", "initialize " + appId);
	}
}
