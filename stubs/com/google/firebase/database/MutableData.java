// Stand-in for Firebase Realtime Database's MutableData, since Firebase is not served here: the data
// at a transaction's path, which doTransaction reads and sets.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        return Values.convert(value, valueType);
    }

    public void setValue(@Nullable Object value) {
        this.value = value;
    }
}
