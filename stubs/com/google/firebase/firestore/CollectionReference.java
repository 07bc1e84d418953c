// Stand-in for Cloud Firestore's com.google.firebase.firestore.CollectionReference (not served).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionReference extends Query {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, List<String> path) {
        super(firestore, path, Collections.emptyList(), Collections.emptyList());
    }

    public DocumentReference document(String documentPath) {
        List<String> documentReferencePath = new ArrayList<>(path);
        documentReferencePath.add(documentPath);
        return new DocumentReference(firestore, documentReferencePath);
    }

    /**
     * Stores data as a new document with a generated id.
     */
    public Task<DocumentReference> add(Object data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        DocumentReference document = document(id.toString());
        // The write reaches the device file before add returns, so the Task is already complete,
        // unlike Firestore, whose Task completes when the server accepts the write.
        try {
            document.write(data);
            return Tasks.forResult(document);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
