/*
 * Bridges a finished Firebase sign-in task to an RxJava Single: the emitter gets the currently
 * signed-in user from FirebaseAuth, or an AuthException.
 */
package ru.fenvalin.yoradio.auth.social;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

import io.reactivex.SingleEmitter;

final class AuthResultCallback<TResult> implements OnCompleteListener<AuthResult> {
    final SingleEmitter subscriber;

    AuthResultCallback(SingleEmitter subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public final void onComplete(final Task<AuthResult> it) {
        if (it.isSuccessful()) {
            // The user is read from FirebaseAuth rather than from the AuthResult, so a successful
            // task with no current user is still reported as an error.
            FirebaseUser user = AuthRepository.getCurrentUser();
            if (user != null) {
                subscriber.onSuccess(user);
            } else {
                AuthRepository.AuthException cause = new AuthRepository.AuthException("User not found");
                subscriber.onError(cause);
            }
        } else {
            AuthRepository.AuthException cause = new AuthRepository.AuthException(it.getException());
            subscriber.onError(cause);
        }
    }
}
