// Stand-in for Play services' One Tap SignInClient: beginSignIn hands back a PendingIntent for the
// account picker, whose answer (see AccountPicker) is read back by getSignInCredentialFromIntent.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

/**
 * Answers beginSignIn at once from the request alone and fails only for a Google ID token request
 * without a server client id; filterByAuthorizedAccounts is ignored, where Play services fails the
 * call when no matching account is found.
 */
public class SignInClient {
    private final Activity activity;

    SignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        BeginSignInRequest.GoogleIdTokenRequestOptions idToken = request.googleIdTokenRequestOptions;
        if (idToken != null && idToken.supported
                && (idToken.serverClientId == null || idToken.serverClientId.isEmpty())) {
            return Task.forException(new ApiException(CommonStatusCodes.DEVELOPER_ERROR,
                    "Google ID token requested without a server client id"));
        }
        Intent picker = new Intent(AccountPicker.ACTION)
                .putExtra("serverClientId", idToken == null ? null : idToken.serverClientId)
                .putExtra("autoSelect", request.autoSelectEnabled);
        return Task.forResult(new BeginSignInResult(
                PendingIntent.getActivity(activity, 0, picker, PendingIntent.FLAG_IMMUTABLE)));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        String id = data == null ? null : data.getStringExtra(AccountPicker.EXTRA_ID);
        if (id == null) {
            throw new ApiException(CommonStatusCodes.CANCELED, "The account picker was closed");
        }
        return new SignInCredential(id, data.getStringExtra(AccountPicker.EXTRA_ID_TOKEN));
    }
}
