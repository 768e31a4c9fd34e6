// Stand-in for Firebase Authentication: e-mail and password accounts kept in memory for the
// process, since Firebase is not served here. Results are Tasks whose listeners run on the main
// looper; failures carry a readable message.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseAuth instance;

    /** Accounts by lower-case e-mail. */
    private final Map<String, Account> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private static class Account {
        final FirebaseUser user;
        final String password;

        Account(FirebaseUser user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    private FirebaseAuth() {
    }

    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    @Nullable
    public synchronized String getUid() {
        return currentUser != null ? currentUser.getUid() : null;
    }

    /** Makes an account and signs it in; fails for a malformed or taken e-mail or a short password. */
    @NonNull
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        String key = normalize(email);
        if (!key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("The e-mail address is not valid.");
        }
        if (accounts.containsKey(key)) {
            return fail("An account with this e-mail address already exists.");
        }
        if (password == null || password.length() < 6) {
            return fail("The password must be at least 6 characters long.");
        }
        Account account = new Account(new FirebaseUser(newUid(), key), password);
        accounts.put(key, account);
        return signIn(account);
    }

    /** Signs in; fails for an unknown e-mail or a wrong password. */
    @NonNull
    public synchronized Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        Account account = accounts.get(normalize(email));
        if (account == null) {
            return fail("There is no account with this e-mail address.");
        }
        if (!account.password.equals(password)) {
            return fail("The password is wrong.");
        }
        return signIn(account);
    }

    /** Succeeds for a known e-mail (no mail is sent), fails otherwise. */
    @NonNull
    public synchronized Task<Void> sendPasswordResetEmail(@NonNull String email) {
        if (!accounts.containsKey(normalize(email))) {
            return Tasks.forException(new Exception("There is no account with this e-mail address."));
        }
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signIn(Account account) {
        currentUser = account.user;
        FirebaseUser user = account.user;
        // The Task is already complete when it is returned, unlike in Firebase, where sign-in
        // finishes later.
        return Tasks.forResult(() -> user);
    }

    /**
     * This is a plain Exception here. Firebase fails with FirebaseAuthException subclasses, so
     * instanceof checks on those never match.
     */
    private static Task<AuthResult> fail(String message) {
        return Tasks.forException(new Exception(message));
    }

    private static String normalize(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder(28);
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        return uid.toString();
    }
}
