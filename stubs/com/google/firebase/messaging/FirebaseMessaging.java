// Stand-in for Firebase Cloud Messaging, since Firebase is not served here: gives this install a
// made-up registration token, the same on every call; no messages are received.
package com.google.firebase.messaging;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {

    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static FirebaseMessaging instance;

    private final String token;

    /**
     * The token is made anew in each process, whereas a real FCM token comes from Firebase and is
     * kept across restarts.
     */
    private FirebaseMessaging() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 22; i++) sb.append(TOKEN_CHARS.charAt(random.nextInt(64)));
        sb.append(':');
        for (int i = 0; i < 140; i++) sb.append(TOKEN_CHARS.charAt(random.nextInt(64)));
        token = sb.toString();
    }

    @NonNull
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    @NonNull
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
