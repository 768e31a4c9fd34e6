// Stand-in for Firebase Authentication's AuthResult, since Firebase is not served here: the
// result of a sign-in or sign-up with the in-memory FirebaseAuth stand-in.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public interface AuthResult {

    @Nullable
    FirebaseUser getUser();
}
