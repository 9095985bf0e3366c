// Stand-in for Firebase Realtime Database (not served by any registry reached here): in-process,
// one shared in-memory tree. Only the members the app calls.
package com.google.firebase.database;

/**
 * Reads the data at one path, all of it or, after orderByKey().equalTo(key), only that child.
 */
public class Query {

    final FirebaseDatabase db;
    final String path;
    private final boolean byKey;
    private final String equalKey;

    Query(FirebaseDatabase db, String path, boolean byKey, String equalKey) {
        this.db = db;
        this.path = path;
        this.byKey = byKey;
        this.equalKey = equalKey;
    }

    public Query orderByKey() {
        return new Query(db, path, true, equalKey);
    }

    public Query equalTo(String key) {
        if (!byKey) {
            throw new IllegalArgumentException("equalTo needs an ordering first");
        }
        return new Query(db, path, true, key);
    }

    /** Called now with the current data, and again after every change under this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration r = new Registration(this, listener, false);
        db.keep(r);
        db.deliver(r);
        return listener;
    }

    /** Called once with the current data. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.deliver(new Registration(this, listener, true));
    }

    /** Stops calling listener for the data at this path. */
    public void removeEventListener(ValueEventListener listener) {
        db.forget(path, listener);
    }

    DataSnapshot snapshot() {
        String[] keys = FirebaseDatabase.segments(path);
        return new DataSnapshot(db, keys.length == 0 ? null : keys[keys.length - 1], value());
    }

    /** What this query reads now, or null where there is nothing. */
    com.google.gson.JsonElement value() {
        com.google.gson.JsonElement value = db.read(path);
        if (equalKey != null) {
            com.google.gson.JsonObject only = new com.google.gson.JsonObject();
            if (value != null && value.isJsonObject() && value.getAsJsonObject().has(equalKey)) {
                only.add(equalKey, value.getAsJsonObject().get(equalKey));
            }
            value = only.size() == 0 ? null : only;
        }
        return value;
    }

    static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
