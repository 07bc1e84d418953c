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

    // A new application (a restart, or each test's fresh app) gets its own instance.
    private final Context context;
    private final SharedPreferences prefs;

    private FirebaseAuth(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAuth getInstance() {
        Context context = StandInContext.get();
        if (instance == null || instance.context != context) {
            instance = new FirebaseAuth(context);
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
