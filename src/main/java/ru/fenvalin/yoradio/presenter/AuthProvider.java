/*
 * Zero-argument function, shared through INSTANCE, that returns FirebaseAuth.getInstance().
 * CustomStationPresenter wraps it in LazyKt.lazy, so the auth object is fetched on first use.
 */
package ru.fenvalin.yoradio.presenter;

import com.google.firebase.auth.FirebaseAuth;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AuthProvider extends Lambda<FirebaseAuth> implements Function0<FirebaseAuth> {

    public static final AuthProvider INSTANCE = new AuthProvider();

    @Override
    public FirebaseAuth invoke() {
        return FirebaseAuth.getInstance();
    }

    AuthProvider() {
        super(0);
    }
}
