/*
 * Supplies FirebaseAuth to the auth Lazy in AuthRepository, so the lookup happens on the first
 * getAuth() call and the result is reused after that.
 */
package ru.fenvalin.yoradio.auth.social;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Returns FirebaseAuth.getInstance(), the default instance, on every call to invoke().
 */
final class FirebaseAuthProvider extends Lambda<FirebaseAuth> implements Function0<FirebaseAuth> {
    public static final FirebaseAuthProvider instance = new FirebaseAuthProvider();

    FirebaseAuthProvider() {
        super(0);
    }

    @Override
    public FirebaseAuth invoke() {
        return FirebaseAuth.getInstance();
    }
}
