// Stand-in for FirebaseUI Auth's com.firebase.ui.auth.IdpResponse (not served): present in the
// result of a sign-in on SignInStandInActivity.
package com.firebase.ui.auth;

import android.content.Intent;

public final class IdpResponse {

    static final String EXTRA = "com.firebase.ui.auth.stand_in.IDP_RESPONSE";

    private IdpResponse() {
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra(EXTRA)) {
            return null;
        }
        return new IdpResponse();
    }
}
