// Part of the Firebase stand-ins (Auth, Firestore, Storage; not served): the real SDK gets the
// application from FirebaseApp; the stand-ins take it from the running process.
package com.google.firebase;

import android.content.Context;

public final class StandInContext {

    private StandInContext() {
    }

    public static Context get() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return ((Context) app).getApplicationContext();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to keep Firebase stand-in data in", e);
        }
    }
}
