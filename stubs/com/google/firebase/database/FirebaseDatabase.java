// Stand-in for Firebase Realtime Database: an in-memory JSON tree for the process, since Firebase
// is not served here. It starts from /firebase-database.json on the classpath; listeners are
// called on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one tree for the whole process behind a lazily made singleton. References read the tree
 * through snapshot, which hands back a copy, and change it through write, which stores every path
 * first and then posts value calls to the listeners whose path is at, above or below a written
 * one. Listeners are kept per path string, so two references to the same path share them.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Object root;
    /** Value listeners by path ("" is the root, otherwise "a/b/c"). */
    private final Map<String, List<ValueEventListener>> listeners = new LinkedHashMap<>();

    private FirebaseDatabase() {
        root = Values.toTree(load(), 0L);
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // ---- the tree ----

    synchronized DataSnapshot snapshot(DatabaseReference ref) {
        Object node = root;
        for (String key : DatabaseReference.split(ref.path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(ref, Values.copy(node));
    }

    /** Writes each path's value (null removes), then tells the listeners at, above and below. */
    synchronized void write(Map<String, Object> values) {
        long now = System.currentTimeMillis();
        Map<String, Object> stored = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object value = e.getValue();
            Object sv = value instanceof Map ? ((Map<?, ?>) value).get(".sv") : null;
            if (sv instanceof Map) {
                long delta = (Long) ((Map<?, ?>) sv).get("increment");
                Object current = snapshot(new DatabaseReference(this, e.getKey())).getValue();
                if (current instanceof Long) value = (Long) current + delta;
                else if (current instanceof Double) value = (Double) current + delta;
                else value = delta;
            }
            stored.put(e.getKey(), Values.toTree(value, now));
        }
        for (Map.Entry<String, Object> e : stored.entrySet()) {
            root = put(root, DatabaseReference.split(e.getKey()), 0, e.getValue());
        }
        // Each listener on a touched path is called on every such write, even when the value at
        // its path stays the same; Firebase calls it only when the data there changes.
        for (Map.Entry<String, List<ValueEventListener>> e : listeners.entrySet()) {
            String at = e.getKey();
            boolean touched = false;
            for (String path : stored.keySet()) touched |= related(at, path);
            if (!touched || e.getValue().isEmpty()) continue;
            DataSnapshot snap = snapshot(new DatabaseReference(this, at));
            for (ValueEventListener l : new ArrayList<>(e.getValue())) deliver(at, l, snap, false);
        }
    }

    private static Object put(Object node, List<String> keys, int i, Object value) {
        if (i == keys.size()) return value;
        if (!(node instanceof Map) && value == null) return node;
        @SuppressWarnings("unchecked")
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : Values.newNode();
        Object child = put(map.get(keys.get(i)), keys, i + 1, value);
        if (child == null) map.remove(keys.get(i)); else map.put(keys.get(i), child);
        return map.isEmpty() ? null : map;
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    // ---- listeners ----

    synchronized void addListener(DatabaseReference ref, ValueEventListener listener, boolean once) {
        if (!once) {
            List<ValueEventListener> list = listeners.get(ref.path);
            if (list == null) listeners.put(ref.path, list = new ArrayList<>());
            list.add(listener);
        }
        deliver(ref.path, listener, snapshot(ref), once);
    }

    synchronized void removeListener(DatabaseReference ref, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(ref.path);
        if (list == null) return;
        while (list.remove(listener)) {
            // removes every registration of this listener at this path
        }
        if (list.isEmpty()) listeners.remove(ref.path);
    }

    private synchronized boolean isListening(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        return list != null && list.contains(listener);
    }

    /** Posts the call to the main looper; a value listener removed meanwhile is not called. */
    private void deliver(String path, ValueEventListener listener, DataSnapshot snap, boolean once) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (once || isListening(path, listener)) listener.onDataChange(snap);
        });
    }

    // ---- the starting data ----

    private static Object load() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-database.json")) {
            if (in == null) {
                System.err.println("FirebaseDatabase stand-in: /firebase-database.json not found, starting empty");
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return fromJson(new JSONObject(bytes.toString("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException("Can't read /firebase-database.json: " + e, e);
        }
    }

    private static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject obj = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, fromJson(obj.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.opt(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
