package ru.fenvalin.yoradio.auth.social;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Returns FirebaseAuth.getInstance(), the default instance, on every call to a().
 */
final class FirebaseAuthProvider extends l.t.c.i_2 implements l.t.b.a<FirebaseAuth> {
    public static final FirebaseAuthProvider instance = new FirebaseAuthProvider();

    FirebaseAuthProvider() {
        super(0);
    }

    @Override
    public FirebaseAuth a() {
        return FirebaseAuth.getInstance();
    }
}
