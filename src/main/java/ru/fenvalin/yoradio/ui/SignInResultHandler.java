/*
 * Kotlin callback that starts sign-in for the chosen social provider. It looks up that provider's
 * SocialSignIn and calls signIn with the radio activity.
 */
package ru.fenvalin.yoradio.ui;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import ru.fenvalin.yoradio.auth.social.SocialLogin;
import ru.fenvalin.yoradio.auth.social.SocialSignIn;

class SignInResultHandler implements Function1<SocialLogin.SocialProvider, Unit> {
    final RadioActivity activity;

    SignInResultHandler(RadioActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(SocialLogin.SocialProvider provider) {
        final SocialSignIn socialSignIn = SocialLogin.getProvider(provider);
        // A provider with no SocialSignIn is ignored. The handler still returns Unit.INSTANCE.
        if (socialSignIn != null) {
            socialSignIn.signIn((Activity) activity);
        }
        return Unit.INSTANCE;
    }
}
