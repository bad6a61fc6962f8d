// Stand-in for the Unity engine's activity, which the game brings: a plain Activity, so that the
// plug-in compiles and runs here. It is left out of the plug-in's jar.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty body: unlike Unity's activity, no UnityPlayer view is created or set as content.
 */
public class UnityPlayerActivity extends Activity {
}
