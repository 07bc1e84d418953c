// Stand-in for Cloud Firestore's com.google.firebase.firestore.FirebaseFirestore (not served): a
// small document store on this device (LocalStore); its results are Tasks whose listeners run on
// the main thread.
package com.google.firebase.firestore;

import android.content.Context;

import com.google.firebase.StandInContext;
import com.google.gson.Gson;

import java.util.Collections;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    // A new application (a restart, or each test's fresh app) gets its own instance.
    private final Context context;
    final LocalStore store;
    final Gson gson = new Gson();

    private FirebaseFirestore(Context context) {
        this.context = context;
        this.store = new LocalStore(context);
    }

    public static synchronized FirebaseFirestore getInstance() {
        Context context = StandInContext.get();
        if (instance == null || instance.context != context) {
            instance = new FirebaseFirestore(context);
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, Collections.singletonList(collectionPath));
    }
}
