// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser (not served): the user the
// stand-in sign-in screen signed in on this device.
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.Nullable;

public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;

    FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    // Nullable as in the SDK: a user signed in by email has no photo.
    @Nullable
    public Uri getPhotoUrl() {
        return null;
    }
}
