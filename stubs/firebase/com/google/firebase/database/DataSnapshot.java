// Stand-in for Firebase Realtime Database (not served by any registry reached here): in-process,
// one shared in-memory tree. Only the members the app calls.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The data at one location when it was read. Children come in key order: keys that are whole
 * numbers first, by value, then the others as text.
 */
public class DataSnapshot {

    private final FirebaseDatabase db;
    private final String key;
    private final JsonElement value;

    DataSnapshot(FirebaseDatabase db, String key, JsonElement value) {
        this.db = db;
        this.key = key;
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(db, e.getKey(), e.getValue()));
            }
        }
        children.sort((a, b) -> compareKeys(a.key, b.key));
        return children;
    }

    public long getChildrenCount() {
        return value != null && value.isJsonObject() ? value.getAsJsonObject().size() : 0;
    }

    public boolean hasChild(String path) {
        JsonElement node = value;
        for (String k : FirebaseDatabase.segments(path)) {
            if (node == null || !node.isJsonObject()) {
                return false;
            }
            node = ((JsonObject) node).get(k);
        }
        return node != null;
    }

    /** The data filled into a new T, field by field, or null where there is none. */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : db.gson.fromJson(value, valueType);
    }

    private static int compareKeys(String a, String b) {
        boolean na = a.matches("-?\\d{1,9}");
        boolean nb = b.matches("-?\\d{1,9}");
        if (na && nb) {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }
        return na ? -1 : nb ? 1 : a.compareTo(b);
    }
}
