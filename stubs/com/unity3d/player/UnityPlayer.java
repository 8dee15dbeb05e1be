/*
 * Stand-in for the Unity engine's class, which Unity brings at run time: Unity sets currentActivity
 * to the game's activity; here the tests and the example do. Not packaged.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
  public static Activity currentActivity;
}
