package games.atys.sdk.lib.unity;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The game's base activity: makes the Unity player for itself, so that it becomes
 * UnityPlayer.currentActivity.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUnityPlayer stays null until onCreate has run, so subclasses can use it only after
        // super.onCreate.
        mUnityPlayer = new UnityPlayer(this);
    }
}
