// Stand-in for the Unity engine's player activity (the engine is not rebuilt here): a plain
// Activity that the game's MainActivity extends.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, unlike Unity's activity, which creates and shows the game's player view.
 */
public class UnityPlayerActivity extends Activity {
}
