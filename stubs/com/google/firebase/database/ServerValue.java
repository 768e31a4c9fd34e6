// Stand-in for Firebase Realtime Database's ServerValue, since Firebase is not served here: the
// in-memory database replaces TIMESTAMP with System.currentTimeMillis() at the time of the write, and
// an increment with the number stored there plus the delta (the delta if no number is there).
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    public static Object increment(long delta) {
        return Collections.singletonMap(".sv", Collections.singletonMap("increment", delta));
    }

    private ServerValue() {
    }
}
