/*
 * Builds a One Tap request and starts it on whichever Unity activity is current when init runs.
 * The request offers both saved passwords and Google ID tokens for the given server client id. On
 * success the system's pending intent is started for a result under REQ_ONE_TAP, so the chosen
 * account is delivered to that activity, not to this class.
 */
package games.atys.sdk.lib.modules;

import android.app.Activity;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.unity3d.player.UnityPlayer;

import games.atys.sdk.lib.AtysSdkConst;
import games.atys.sdk.lib.AtysSdkUtils;

/**
 * Starts a Google One Tap sign-in on the current Unity activity, which gets the account picker's
 * answer; a failure to start it is only written to the log.
 */
public class AtysAuthModule {
    public void init(String clientId) {
        // Captured once: the activity supplies the sign-in client, scopes both listeners to its
        // lifecycle, and launches the intent.
        Activity act = UnityPlayer.currentActivity;
        SignInClient oneTapClient = Identity.getSignInClient(act);
        // Filtering by authorized accounts is off, so every Google account on the device is
        // offered, not only ones that signed in before. Auto-select may pick a single eligible
        // account without showing the picker.
        BeginSignInRequest signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(clientId)
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(true)
                .build();

        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(act, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            // The account picker's answer comes back to the activity's
                            // onActivityResult, where AtysPlayerActivity reads it for REQ_ONE_TAP.
                            act.startIntentSenderForResult(result.getPendingIntent().getIntentSender(),
                                    AtysSdkConst.REQ_ONE_TAP, null, 0, 0, 0);
                        } catch (Exception e) {
                            // A launch failure is only logged. No Unity callback fires, so Unity
                            // sees neither a result nor an error from this path.
                            AtysSdkUtils.exception("Get sign token error, msg={0}", e, e.getMessage());
                        }
                    }
                })
                .addOnFailureListener(act, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The same holds when beginSignIn itself fails: only the log records it.
                        AtysSdkUtils.exception("Sign in fail, msg={0}", e, e.getMessage());
                    }
                });
    }
}
