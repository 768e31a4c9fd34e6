// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of the in-memory tree's data at a
// path when it was read, since Firebase is not served here.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    /** null (nothing there), String, Boolean, Long, Double or a map in key order. */
    private final Object data;

    DataSnapshot(DatabaseReference ref, Object data) {
        this.ref = ref;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** A leaf's value, a node as a Map<String, Object> of maps and values, or null. */
    @Nullable
    public Object getValue() {
        return Values.copy(data);
    }

    /** The data as the given class: numbers, Boolean, String, Map or a bean; null if nothing is there. */
    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        return Values.convert(data, valueType);
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        Object node = data;
        for (String key : DatabaseReference.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), node);
    }

    /** The children in key order (integer keys first, numerically, then the rest). */
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public long getChildrenCount() {
        return data instanceof Map ? ((Map<?, ?>) data).size() : 0;
    }

    @NonNull
    public DatabaseReference getRef() {
        return ref;
    }
}
