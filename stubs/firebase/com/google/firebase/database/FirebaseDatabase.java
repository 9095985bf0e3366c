// Stand-in for Firebase Realtime Database (not served by any registry reached here): in-process,
// one shared in-memory tree. Only the members the app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The shared tree, held as Gson JSON, and the value listeners on it. Listeners are called back on
 * the main looper, as the real database does.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Gson gson = new Gson();
    private final JsonObject root = new JsonObject();
    private final List<Query.Registration> kept = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** A copy of the value at path, or null where there is none. */
    synchronized JsonElement read(String path) {
        JsonElement node = root;
        for (String key : segments(path)) {
            if (!node.isJsonObject() || !node.getAsJsonObject().has(key)) {
                return null;
            }
            node = node.getAsJsonObject().get(key);
        }
        return node.deepCopy();
    }

    /** Replaces the value at path (null removes it) and tells the listeners whose data changed. */
    synchronized void write(String path, JsonElement value) {
        Map<Query.Registration, JsonElement> before = new HashMap<>();
        for (Query.Registration r : kept) {
            if (overlaps(r.query.path, path)) {
                before.put(r, r.query.value());
            }
        }
        String[] keys = segments(path);
        if (keys.length == 0) {
            root.entrySet().clear();
            if (value != null && value.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                    root.add(e.getKey(), e.getValue());
                }
            }
        } else {
            JsonObject node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                JsonElement next = node.get(keys[i]);
                if (next == null || !next.isJsonObject()) {
                    if (value == null) {
                        return;
                    }
                    next = new JsonObject();
                    node.add(keys[i], next);
                }
                node = next.getAsJsonObject();
            }
            if (value == null || value.isJsonNull()) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.add(keys[keys.length - 1], value);
            }
        }
        for (Map.Entry<Query.Registration, JsonElement> e : before.entrySet()) {
            if (!Objects.equals(e.getValue(), e.getKey().query.value())) {
                deliver(e.getKey());
            }
        }
    }

    synchronized String nextPushKey() {
        // Fixed width, so keys made later sort after earlier ones.
        return String.format("-%013d%06d", System.currentTimeMillis(), pushCount++);
    }

    synchronized void keep(Query.Registration r) {
        kept.add(r);
    }

    synchronized void forget(String path, ValueEventListener listener) {
        kept.removeIf(r -> r.listener == listener && r.query.path.equals(path));
    }

    void deliver(Query.Registration r) {
        main.post(() -> {
            if (r.once || kept.contains(r)) {
                r.listener.onDataChange(r.query.snapshot());
            }
        });
    }

    static String[] segments(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    private static boolean overlaps(String a, String b) {
        String x = String.join("/", segments(a)) + "/";
        String y = String.join("/", segments(b)) + "/";
        return x.equals("/") || y.equals("/") || x.startsWith(y) || y.startsWith(x);
    }
}
