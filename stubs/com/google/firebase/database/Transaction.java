// Stand-in for Firebase Realtime Database's Transaction, since Firebase is not served here: the
// in-memory database runs doTransaction once on the current data, with no other write between, and
// writes the result if it is a success.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Transaction {

    public interface Handler {
        @NonNull
        Result doTransaction(@NonNull MutableData currentData);

        void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }
    }

    @NonNull
    public static Result success(@NonNull MutableData resultData) {
        return new Result(resultData);
    }

    @NonNull
    public static Result abort() {
        return new Result(null);
    }

    private Transaction() {
    }
}
