// Stand-in for Cloud Firestore's com.google.firebase.firestore.Query (not served): the documents
// of one collection, filtered by field values.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseFirestore firestore;
    final List<String> path;
    private final List<String> fields;
    private final List<JsonElement> values;

    Query(FirebaseFirestore firestore, List<String> path, List<String> fields, List<JsonElement> values) {
        this.firestore = firestore;
        this.path = path;
        this.fields = fields;
        this.values = values;
    }

    public Query whereEqualTo(String field, Object value) {
        List<String> newFields = new ArrayList<>(fields);
        List<JsonElement> newValues = new ArrayList<>(values);
        newFields.add(field);
        newValues.add(firestore.gson.toJsonTree(value));
        return new Query(firestore, path, newFields, newValues);
    }

    public Task<QuerySnapshot> get() {
        // The file is read before get returns, so the Task is already complete.
        try {
            List<QueryDocumentSnapshot> documents = new ArrayList<>();
            for (Map.Entry<String, JsonObject> document : firestore.store.documents(path).entrySet()) {
                if (matches(document.getValue())) {
                    documents.add(new QueryDocumentSnapshot(firestore, document.getKey(), document.getValue()));
                }
            }
            return Tasks.forResult(new QuerySnapshot(documents));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private boolean matches(JsonObject data) {
        for (int i = 0; i < fields.size(); i++) {
            // A missing field compares as null, so whereEqualTo(field, null) matches documents
            // without the field, which Firestore does not return.
            JsonElement value = data.has(fields.get(i)) ? data.get(fields.get(i)) : JsonNull.INSTANCE;
            if (!value.equals(values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
