/*
 * Completes a social sign-in. On success it stores the provider's enum name as the app's auth
 * provider, posts a UserHolder event carrying the Firebase user, and hides the loading overlay. On
 * failure it hides the overlay and shows the error message in a short Snackbar on the activity's
 * content view.
 */
package ru.fenvalin.yoradio.ui;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import io.reactivex.observers.DisposableSingleObserver;

import org.greenrobot.eventbus.EventBus;

import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.events.UserHolder;
import ru.fenvalin.yoradio.auth.social.SocialLogin;

class SignInObserver extends DisposableSingleObserver<com.google.firebase.auth.FirebaseUser> {
    final RadioActivity activity;
    final SocialLogin.SocialProvider provider;

    SignInObserver(RadioActivity activity, SocialLogin.SocialProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    @Override
    public void onSuccess(com.google.firebase.auth.FirebaseUser user) {
        RadioApp.getInstance().setAuthProvider(provider.name());

        final UserHolder event = new UserHolder(user);
        // Uses post rather than postSticky, so only subscribers registered at this moment receive
        // the event.
        EventBus.getDefault().post(event);

        if (activity.loadingOverlay != null) {
            activity.loadingOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(Throwable error) {
        if (activity.loadingOverlay != null) {
            activity.loadingOverlay.setVisibility(View.GONE);
        }
        Snackbar.make(activity.getContentView(), error.getMessage(), Snackbar.LENGTH_SHORT).show();
    }
}
