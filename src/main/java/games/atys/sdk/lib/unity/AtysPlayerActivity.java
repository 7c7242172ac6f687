/*
 * Extends the Unity player activity to run Google One Tap sign-in and report the outcome through
 * the static AtysSdkAndroid.callback. googleOneTap builds a request and asks the sign-in client to
 * begin. On success it launches the returned pending intent under AtysSdkConst.REQ_ONE_TAP, and
 * onActivityResult reads the credential back from the result intent. The client is created in
 * onCreate, so onCreate must run before googleOneTap or a result arrives.
 */
package games.atys.sdk.lib.unity;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import games.atys.sdk.lib.AtysSdkAndroid;
import games.atys.sdk.lib.AtysSdkConst;
import games.atys.sdk.lib.AtysSdkUtils;

public class AtysPlayerActivity extends UnityPlayerActivity {
    private SignInClient oneTapClient;

    /**
     * Holds the most recently constructed instance and is never cleared, so getSelf can return an
     * activity that has since been destroyed.
     */
    private static AtysPlayerActivity self;

    public AtysPlayerActivity() {
        super();
        // Assigned in the constructor, before onCreate, so getSelf can return an instance whose
        // sign-in client is still null.
        self = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check keeps an existing client if onCreate runs again on the same instance.
        if(oneTapClient==null) {
            oneTapClient = Identity.getSignInClient(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls super first so the base activity still sees every result; this method acts only on
        // REQ_ONE_TAP and ignores other request codes.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AtysSdkConst.REQ_ONE_TAP:
                try {
                    // Throws ApiException when the intent carries no credential, for example after
                    // the user dismisses the UI.
                    SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                    String idToken = credential.getGoogleIdToken();
                    String username = credential.getId();
                    // The callback may be null, in which case the outcome is only logged.
                    if(AtysSdkAndroid.callback!=null) {
                        AtysSdkAndroid.callback.onOneTapOk(idToken, username);
                    }
                } catch (ApiException e) {
                    AtysSdkUtils.exception("OneTap Error, code={0}, msg={1}", e, e.getStatusCode(), e.getLocalizedMessage());
                    if(AtysSdkAndroid.callback!=null) {
                        // The status code picks the report: CANCELED goes to onOneTapCancel, while
                        // NETWORK_ERROR and every other code go to onOneTapError with that code
                        // and a matching message.
                        switch (e.getStatusCode()) {
                            case CommonStatusCodes.CANCELED:
                                AtysSdkAndroid.callback.onOneTapCancel();
                                break;
                            case CommonStatusCodes.NETWORK_ERROR:
                                AtysSdkAndroid.callback.onOneTapError(e.getStatusCode(), "One-tap encountered a network error: "+e.getLocalizedMessage());
                                break;
                            default:
                                AtysSdkAndroid.callback.onOneTapError(e.getStatusCode(), "Couldn't get credential from result: "+e.getLocalizedMessage());
                                break;
                        }
                    }
                }
                break;
        }
    }

    public static AtysPlayerActivity getSelf(){
        return self;
    }

    public void googleOneTap(String webClientId){
        // Offers both saved passwords and Google ID tokens for the given server client id.
        // Filtering is off, so accounts not yet used with this app are also offered, and
        // auto-select is off, so the user must confirm.
        BeginSignInRequest signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(webClientId)
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(false)
                .build();
        // Both listeners are bound to this activity, so they are removed when it stops.
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            // The chosen credential comes back through onActivityResult under
                            // REQ_ONE_TAP.
                            startIntentSenderForResult(
                                    result.getPendingIntent().getIntentSender(), AtysSdkConst.REQ_ONE_TAP,
                                    null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            AtysSdkUtils.exception("Couldn't start OneTap UI: "+e.getLocalizedMessage(), e);
                            if(AtysSdkAndroid.callback!=null) {
                                // Uses -1 as the code here and in onFailure, because neither
                                // failure carries a status code.
                                AtysSdkAndroid.callback.onOneTapError(-1, e.getLocalizedMessage());
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AtysSdkUtils.exception("OneTap fail: "+e.getLocalizedMessage(), e);
                        if(AtysSdkAndroid.callback!=null) {
                            AtysSdkAndroid.callback.onOneTapError(-1, e.getLocalizedMessage());
                        }
                    }
                });
    }
}
