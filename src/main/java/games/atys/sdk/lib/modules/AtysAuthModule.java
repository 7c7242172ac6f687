package games.atys.sdk.lib.modules;

import android.app.Activity;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.unity3d.player.UnityPlayer;

import games.atys.sdk.lib.AtysSdkUtils;

/**
 * Starts a Google One Tap sign-in on the current Unity activity. The results are only written to
 * the log and are not passed to the Unity callback.
 */
public class AtysAuthModule {
    /**
     * Offers both saved passwords and Google ID tokens for clientId, lists all accounts rather
     * than only previously authorised ones, and lets a single account be chosen automatically.
     */
    public void init(String clientId) {
        Activity act = UnityPlayer.currentActivity;
        SignInClient oneTapClient = Identity.getSignInClient(act);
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
                            // Reads the credential from the activity's own intent, not from a
                            // sign-in result intent, and any exception is only logged.
                            SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(act.getIntent());
                            AtysSdkUtils.debug("Google sign in OK, username={0}", credential.getId());
                        } catch (Exception e) {
                            AtysSdkUtils.exception("Get sign token error, msg={0}", e, e.getMessage());
                        }
                    }
                })
                .addOnFailureListener(act, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AtysSdkUtils.exception("Sign in fail, msg={0}", e, e.getMessage());
                    }
                });
    }
}
