// Stand-in for the Unity engine's player: the engine is not rebuilt here. It only keeps the activity
// it is made for as currentActivity, which the SDK's modules read.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }
}
