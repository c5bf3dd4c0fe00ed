package ru.fenvalin.yoradio.auth.social;

import com.google.firebase.auth.p_2;

import j.b.q_2;

/**
 * A successful task is not enough on its own: the current user must also be non-null, otherwise
 * "User not found" is raised. On failure, the task's exception is wrapped in AuthException.
 */
final class AuthResultCallback<TResult> implements i.d.b.b.f.c<com.google.firebase.auth.c> {
    final q_2 subscriber;

    AuthResultCallback(q_2 subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public final void a(final i.d.b.b.f.h_2<com.google.firebase.auth.c> it) {
        if (it.e()) {
            p_2 user = AuthRepository.getCurrentUser();
            if (user != null) {
                subscriber.onSuccess(user);
            } else {
                AuthRepository.AuthException cause = new AuthRepository.AuthException("User not found");
                subscriber.a(cause);
            }
        } else {
            AuthRepository.AuthException cause = new AuthRepository.AuthException(it.a());
            subscriber.a(cause);
        }
    }
}
