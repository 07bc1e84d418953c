// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth (not served): a local user,
// signed in by the stand-in sign-in screen (com.firebase.ui.auth.AuthUI) and kept in
// SharedPreferences until signOut.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.StandInContext;

import java.util.UUID;

public class FirebaseAuth {

    private static final String PREFS = "firebase_auth_stand_in";
    private static FirebaseAuth instance;

    private final SharedPreferences prefs;

    private FirebaseAuth(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth(StandInContext.get());
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            return null;
        }
        return new FirebaseUser(uid, prefs.getString("displayName", null), prefs.getString("email", null));
    }

    /**
     * Signs a local user in; the stand-in sign-in screen calls it.
     */
    public FirebaseUser signInLocally(String displayName, String email) {
        prefs.edit()
                .putString("uid", UUID.randomUUID().toString().replace("-", ""))
                .putString("displayName", displayName)
                .putString("email", email)
                .commit();
        return getCurrentUser();
    }

    public void signOut() {
        prefs.edit().clear().commit();
    }
}
