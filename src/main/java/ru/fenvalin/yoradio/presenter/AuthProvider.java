package ru.fenvalin.yoradio.presenter;

import com.google.firebase.auth.FirebaseAuth;

import l.t.c.i_2;

final class AuthProvider extends i_2 implements l.t.b.a<FirebaseAuth> {

    public static final AuthProvider INSTANCE = new AuthProvider();

    /**
     * Looked up on every call; the shared INSTANCE holds no auth state of its own.
     */
    @Override
    public Object a() {
        return FirebaseAuth.getInstance();
    }

    AuthProvider() {
        super(0);
    }
}
