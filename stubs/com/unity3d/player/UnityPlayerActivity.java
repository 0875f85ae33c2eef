// Stand-in for the Unity engine's player activity. The engine is not rebuilt: this is a plain Activity.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unity's class creates a UnityPlayer in onCreate and shows it as the content view; this one adds
 * nothing to Activity.
 */
public class UnityPlayerActivity extends Activity
{
}
