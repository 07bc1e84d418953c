// Part of the Cloud Firestore stand-in (not served): the documents, kept in one JSON file in the
// app's files dir so that they outlive a restart. The file holds collections by id, each holding
// documents by id as {"data": {fields}, "collections": {subcollections}}.
package com.google.firebase.firestore;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LocalStore {

    private final File file;
    private JsonObject root;

    LocalStore(Context context) {
        file = new File(context.getFilesDir(), "firestore-stand-in.json");
    }

    /**
     * The documents with data in the collection at path (collection id, document id, ...,
     * collection id), by document id in the order they were written.
     */
    synchronized Map<String, JsonObject> documents(List<String> collectionPath) throws IOException {
        // Results keep the order in which document ids entered the collection, unlike Firestore,
        // which orders query results by document id.
        Map<String, JsonObject> result = new LinkedHashMap<>();
        JsonObject collection = collection(collectionPath, false);
        if (collection != null) {
            for (Map.Entry<String, JsonElement> entry : collection.entrySet()) {
                JsonObject document = entry.getValue().getAsJsonObject();
                if (document.has("data")) {
                    result.put(entry.getKey(), document.getAsJsonObject("data"));
                }
            }
        }
        return result;
    }

    synchronized void set(List<String> documentPath, JsonObject data) throws IOException {
        List<String> collectionPath = documentPath.subList(0, documentPath.size() - 1);
        JsonObject collection = collection(collectionPath, true);
        String id = documentPath.get(documentPath.size() - 1);
        JsonObject document = collection.has(id) ? collection.getAsJsonObject(id) : new JsonObject();
        document.add("data", data);
        collection.add(id, document);
        save();
    }

    synchronized void delete(List<String> documentPath) throws IOException {
        JsonObject collection = collection(documentPath.subList(0, documentPath.size() - 1), false);
        String id = documentPath.get(documentPath.size() - 1);
        if (collection == null || !collection.has(id)) {
            return;
        }
        JsonObject document = collection.getAsJsonObject(id);
        document.remove("data");
        // Like Firestore, a deleted document's subcollections stay.
        if (!document.has("collections")) {
            collection.remove(id);
        }
        save();
    }

    private JsonObject collection(List<String> collectionPath, boolean create) throws IOException {
        JsonObject collections = root();
        for (int i = 0; ; i += 2) {
            String collectionId = collectionPath.get(i);
            if (!collections.has(collectionId)) {
                if (!create) {
                    return null;
                }
                collections.add(collectionId, new JsonObject());
            }
            JsonObject collection = collections.getAsJsonObject(collectionId);
            if (i + 1 == collectionPath.size()) {
                return collection;
            }
            String documentId = collectionPath.get(i + 1);
            if (!collection.has(documentId)) {
                if (!create) {
                    return null;
                }
                collection.add(documentId, new JsonObject());
            }
            JsonObject document = collection.getAsJsonObject(documentId);
            if (!document.has("collections")) {
                if (!create) {
                    return null;
                }
                document.add("collections", new JsonObject());
            }
            collections = document.getAsJsonObject("collections");
        }
    }

    private JsonObject root() throws IOException {
        if (root == null) {
            if (file.exists()) {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    root = new JsonParser().parse(reader).getAsJsonObject();
                }
            } else {
                root = new JsonObject();
            }
        }
        return root;
    }

    private void save() throws IOException {
        File temp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            writer.write(root.toString());
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot write " + file);
        }
    }
}
