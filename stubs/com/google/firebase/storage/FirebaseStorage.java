// Stand-in for Firebase Storage's com.google.firebase.storage.FirebaseStorage (not served): files
// are kept under the app's files dir and their download URLs are file:// URIs this device loads.
package com.google.firebase.storage;

import com.google.firebase.StandInContext;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(StandInContext.get().getFilesDir(), "storage-stand-in"));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
