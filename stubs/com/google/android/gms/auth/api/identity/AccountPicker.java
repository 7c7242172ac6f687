// Control for the stand-in of Play services' account picker, called only by the example and tests:
// the picker is Play services' own screen, so they give its answer as a person choosing would.
package com.google.android.gms.auth.api.identity;

import android.content.Intent;

public class AccountPicker {
    static final String ACTION = "com.google.android.gms.auth.api.identity.PICK_ACCOUNT";
    static final String EXTRA_ID = "id";
    static final String EXTRA_ID_TOKEN = "googleIdToken";

    /** The picker's result data when the person chose the account email, signed in with idToken. */
    public static Intent chosen(String email, String idToken) {
        return new Intent().putExtra(EXTRA_ID, email).putExtra(EXTRA_ID_TOKEN, idToken);
    }
}
