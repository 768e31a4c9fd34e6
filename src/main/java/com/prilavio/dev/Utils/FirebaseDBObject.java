package com.prilavio.dev.Utils;

/**
 * The clock that mining and ad times are counted on.
 */
public class FirebaseDBObject {

    /**
     * Epoch milliseconds from the device clock, so times shift if the user changes that clock.
     */
    public long getTimestamp() {
        return System.currentTimeMillis();
    }
}
