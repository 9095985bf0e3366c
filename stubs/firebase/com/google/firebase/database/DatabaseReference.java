// Stand-in for Firebase Realtime Database (not served by any registry reached here): in-process,
// one shared in-memory tree. Only the members the app calls.
package com.google.firebase.database;

import java.util.Map;

/**
 * One path in the shared tree, to read from and write to.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, false, null);
    }

    public DatabaseReference child(String pathString) {
        String joined = String.join("/", FirebaseDatabase.segments(path + "/" + pathString));
        return new DatabaseReference(db, joined);
    }

    /** A child under a new key, unique and later in key order than every key made before. */
    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    /** Stores a map, a plain object (its fields), a string, a number or a boolean; null removes. */
    public void setValue(Object value) {
        db.write(path, value == null ? null : db.gson.toJsonTree(value));
    }

    /** Sets each given child path, leaving the other children as they are. */
    public void updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> e : update.entrySet()) {
            child(e.getKey()).setValue(e.getValue());
        }
    }
}
