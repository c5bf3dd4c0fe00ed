package ru.fenvalin.yoradio.ui;

import android.app.Activity;

import ru.fenvalin.yoradio.auth.social.SocialLogin;
import ru.fenvalin.yoradio.auth.social.SocialSignIn;

class SignInResultHandler implements l.t.b.b<SocialLogin.SocialProvider, l.n_2> {
    final RadioActivity activity;

    SignInResultHandler(RadioActivity activity) {
        this.activity = activity;
    }

    @Override
    public l.n_2 a(SocialLogin.SocialProvider provider) {
        final SocialSignIn socialSignIn = SocialLogin.getProvider(provider);
        // A provider with no SocialSignIn is ignored. The handler still returns l.n_2.a.
        if (socialSignIn != null) {
            socialSignIn.signIn((Activity) activity);
        }
        return l.n_2.a;
    }
}
