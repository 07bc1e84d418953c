// Stand-in for Cloud Firestore's com.google.firebase.firestore.QueryDocumentSnapshot (not served):
// a stored document; toObject reads its fields with Gson.
package com.google.firebase.firestore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryDocumentSnapshot {

    private final FirebaseFirestore firestore;
    private final String id;
    private final JsonObject fields;

    QueryDocumentSnapshot(FirebaseFirestore firestore, String id, JsonObject fields) {
        this.firestore = firestore;
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    /**
     * The fields as Firestore gives them: strings, booleans, Long or Double numbers, maps and lists.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) value(fields);
    }

    /**
     * Gson sets the class's fields by name, private ones too, and needs no no-argument
     * constructor, unlike Firestore's mapper.
     */
    public <T> T toObject(Class<T> valueType) {
        return firestore.gson.fromJson(fields, valueType);
    }

    /**
     * A stored Timestamp comes back as a map holding its seconds, not as a Timestamp as in
     * Firestore, since fields are plain Gson JSON.
     */
    private static Object value(JsonElement element) {
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), value(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(value(item));
            }
            return list;
        }
        if (element.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String number = primitive.getAsString();
            if (number.contains(".") || number.contains("e") || number.contains("E")) {
                return primitive.getAsDouble();
            }
            try {
                return Long.parseLong(number);
            } catch (NumberFormatException e) {
                return primitive.getAsDouble();
            }
        }
        return primitive.getAsString();
    }
}
