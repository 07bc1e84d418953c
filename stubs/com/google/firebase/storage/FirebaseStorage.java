// Stand-in for Firebase Storage's com.google.firebase.storage.FirebaseStorage (not served): files
// are kept under the app's files dir and their download URLs are file:// URIs this device loads.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.StandInContext;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    // A new application (a restart, or each test's fresh app) gets its own instance.
    private final Context context;
    final File root;

    private FirebaseStorage(Context context) {
        this.context = context;
        this.root = new File(context.getFilesDir(), "storage-stand-in");
    }

    public static synchronized FirebaseStorage getInstance() {
        Context context = StandInContext.get();
        if (instance == null || instance.context != context) {
            instance = new FirebaseStorage(context);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
