/*
 * Shows an alert dialog with three sign-in buttons and reports which social provider was picked.
 * onCreateDialog inflates the layout into an AuthViewDelegate, whose constructor attaches a
 * ProviderClickListener to each button, then gives the delegate one ProviderCallback per provider.
 * A click runs the listener, then the callback, which passes VK, FACEBOOK or GOOGLE to the
 * function set through setOnProviderSelected and dismisses the dialog. That function is read at
 * click time, so it may be set before or after the dialog is shown.
 */
package ru.fenvalin.yoradio.ui.auth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.arellomobile.mvp.MvpAppCompatDialogFragment;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.view.BaseViewHolder;
import ru.fenvalin.yoradio.view.ViewIdLazy;
import ru.fenvalin.yoradio.auth.social.SocialLogin.SocialProvider;

public final class AuthProviderDialog extends MvpAppCompatDialogFragment {
    public static final String TAG = "ru.fenvalin.yoradio.AuthProviderAlert";

    /**
     * Receives the chosen provider; may stay null, in which case a click only dismisses the
     * dialog.
     */
    private Function1<? super SocialProvider, Unit> onProviderSelected;

    public final void setOnProviderSelected(Function1<? super SocialProvider, Unit> onProviderSelected) {
        this.onProviderSelected = onProviderSelected;
    }

    public final Function1<SocialProvider, Unit> getOnProviderSelected() {
        return (Function1<SocialProvider, Unit>) onProviderSelected;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // The layout is inflated with no parent because AlertDialog.Builder.setView attaches it to
        // the dialog later.
        final AuthViewDelegate viewDelegate = new AuthViewDelegate(
                LayoutInflater.from(getActivity()).inflate(R.layout.alert_auth, null, false)
        );
        // Indices 0, 1 and 2 must match the cases in ProviderCallback. This works even though the
        // delegate's constructor already set the button listeners, because those listeners look up
        // these functions only when a button is clicked.
        viewDelegate.setOnVkClick((Function0<Unit>)(new ProviderCallback(0, this)));
        viewDelegate.setOnFacebookClick((Function0<Unit>)(new ProviderCallback(1, this)));
        viewDelegate.setOnGoogleClick((Function0<Unit>)(new ProviderCallback(2, this)));
        Context context = getContext();
        // A fragment with no host has no context; Intrinsics.throwNpe then throws a
        // NullPointerException instead of building the dialog.
        if (context == null) {
            Intrinsics.throwNpe();
        }

        // The view passed to setView already has its click handling wired, since the delegate was
        // set up first.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setView(viewDelegate.getRootView());
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Holds the three provider buttons and forwards each click to the function set for that
     * button, or does nothing if that function is null.
     */
    final static class AuthViewDelegate extends BaseViewHolder {
        private final Lazy btnVkProvider;
        private final Lazy btnFacebookProvider;
        private final Lazy btnGoogleProvider;
        private Function0<Unit> onVkClick;
        private Function0<Unit> onFacebookClick;
        private Function0<Unit> onGoogleClick;

        /**
         * Each lazy is forced right away by getValue and cast to Button, so all three buttons are
         * resolved during construction. Listener indices 0, 1 and 2 select the VK, Facebook and
         * Google getters in ProviderClickListener.
         */
        public AuthViewDelegate(View vRoot) {
            super(vRoot);
            final View rootView = getRootView();
            btnVkProvider = LazyKt.lazy(new ViewIdLazy(rootView, R.id.btn_auth_vk));
            final View rootView1 = getRootView();
            btnFacebookProvider = LazyKt.lazy(new ViewIdLazy(rootView1, R.id.btn_auth_facebook));
            final View rootView2 = getRootView();
            btnGoogleProvider = LazyKt.lazy(new ViewIdLazy(rootView2, R.id.btn_auth_google));

            ((Button)btnVkProvider.getValue()).setOnClickListener(new ProviderClickListener(0, this));
            ((Button)btnFacebookProvider.getValue()).setOnClickListener(new ProviderClickListener(1, this));
            ((Button)btnGoogleProvider.getValue()).setOnClickListener(new ProviderClickListener(2, this));
        }

        public final void setOnFacebookClick(Function0<Unit> onFacebookClick) {
            this.onFacebookClick = onFacebookClick;
        }

        public final Function0<Unit> getOnFacebookClick() {
            return onFacebookClick;
        }

        public final void setOnVkClick(Function0<Unit> onVkClick) {
            this.onVkClick = onVkClick;
        }

        public final Function0<Unit> getOnVkClick() {
            return onVkClick;
        }

        public final void setOnGoogleClick(Function0<Unit> onGoogleClick) {
            this.onGoogleClick = onGoogleClick;
        }

        public final Function0<Unit> getOnGoogleClick() {
            return onGoogleClick;
        }
    }
}
