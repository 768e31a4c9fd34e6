// Stand-in for Firebase Realtime Database's DatabaseError, since Firebase is not served here. The
// in-memory database never cancels a listener, so this only carries a message.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class DatabaseError {

    /**
     * There is no error code here, unlike Firebase's DatabaseError.
     */
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
