// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory JSON tree
// of the FirebaseDatabase stand-in, since Firebase is not served here. Writes apply at once; their
// Tasks and the listeners report on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastPushRandom = new int[12];

    private final FirebaseDatabase db;
    final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    /** The child at a relative path, which may hold '/'. */
    public DatabaseReference child(String pathString) {
        List<String> keys = split(path);
        for (String key : split(pathString)) {
            if (key.matches(".*[.#$\\[\\]].*")) {
                throw new IllegalArgumentException("Invalid database path: " + pathString
                        + " (keys may not contain '.', '#', '$', '[' or ']')");
            }
            keys.add(key);
        }
        return new DatabaseReference(db, String.join("/", keys));
    }

    /** A child with a new unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    public Task<DataSnapshot> get() {
        return Tasks.forResult(db.snapshot(this));
    }

    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonMap(path, value));
        // The Task is already complete here, while Firebase completes it only once the server has
        // taken the write.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Writes each entry at its child path (keys may hold '/'), all at once. */
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(child(e.getKey()).path, e.getValue());
        }
        db.write(values);
        return Tasks.forResult(null);
    }

    /** Runs the handler on the data here with no write between; onComplete comes on the main looper. */
    public void runTransaction(@NonNull Transaction.Handler handler) {
        boolean committed;
        synchronized (db) {
            // doTransaction runs exactly once here, while Firebase may call it several times and
            // retry when the server's data differs.
            Transaction.Result result = handler.doTransaction(new MutableData(db.snapshot(this).getValue()));
            committed = result.data != null;
            if (committed) db.write(Collections.singletonMap(path, result.data.value));
        }
        DataSnapshot current = db.snapshot(this);
        new Handler(Looper.getMainLooper()).post(() -> handler.onComplete(null, committed, current));
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        db.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        db.addListener(this, listener, true);
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        db.removeListener(this, listener);
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    /** 8 characters of time in ms, then 12 random ones, counted up when the ms repeats. */
    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            now = lastPushTime;
            int i = 11;
            while (i >= 0 && lastPushRandom[i] == 63) lastPushRandom[i--] = 0;
            if (i >= 0) lastPushRandom[i]++;
        } else {
            for (int i = 0; i < 12; i++) lastPushRandom[i] = RANDOM.nextInt(64);
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now >>>= 6) key[i] = PUSH_CHARS.charAt((int) (now & 63));
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        return new String(key);
    }
}
