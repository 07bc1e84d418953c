// Stand-in for Cloud Firestore's com.google.firebase.firestore.DocumentReference (not served).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final List<String> path;

    DocumentReference(FirebaseFirestore firestore, List<String> path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.get(path.size() - 1);
    }

    public CollectionReference collection(String collectionPath) {
        List<String> collectionReferencePath = new ArrayList<>(path);
        collectionReferencePath.add(collectionPath);
        return new CollectionReference(firestore, collectionReferencePath);
    }

    /**
     * Replaces the document's fields with those of data (a map or an object, as Gson writes it).
     */
    public Task<Void> set(Object data) {
        // Invalid data, such as a plain string, becomes a failed Task here, whereas Firestore's
        // set throws IllegalArgumentException at once; a valid write is finished before the Task
        // is returned.
        try {
            write(data);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete() {
        try {
            firestore.store.delete(path);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    void write(Object data) throws IOException {
        JsonElement fields = firestore.gson.toJsonTree(data);
        if (!fields.isJsonObject()) {
            throw new IllegalArgumentException("Invalid document data: " + data);
        }
        firestore.store.set(path, fields.getAsJsonObject());
    }
}
