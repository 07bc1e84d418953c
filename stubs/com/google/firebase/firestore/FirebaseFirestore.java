// Stand-in for Cloud Firestore's com.google.firebase.firestore.FirebaseFirestore (not served): a
// small document store on this device (LocalStore); its results are Tasks whose listeners run on
// the main thread.
package com.google.firebase.firestore;

import com.google.firebase.StandInContext;
import com.google.gson.Gson;

import java.util.Collections;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    final LocalStore store;
    final Gson gson = new Gson();

    private FirebaseFirestore(LocalStore store) {
        this.store = store;
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore(new LocalStore(StandInContext.get()));
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, Collections.singletonList(collectionPath));
    }
}
