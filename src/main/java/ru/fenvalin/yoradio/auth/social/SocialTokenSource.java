package ru.fenvalin.yoradio.auth.social;

import com.google.firebase.auth.p_2;

import j.b.q_2;
import j.b.s;

/**
 * Signs in to Firebase with the provider's token and emits the current user once the task
 * completes.
 */
final class SocialTokenSource implements s<p_2> {
    final SocialLogin.SocialProvider socialProvider;
    final String token;

    SocialTokenSource(SocialLogin.SocialProvider socialProvider, String token) {
        this.socialProvider = socialProvider;
        this.token = token;
    }

    @Override
    public final void a(final q_2<p_2> subscriber) {
        i.d.b.b.f.h_2 task;
        switch (socialProvider) {
            case VK:
                // The VK token is passed to Firebase as is, while Facebook and Google tokens are
                // wrapped as credentials first.
                task = AuthRepository.authFrom(AuthRepository.instance).a(token);
                break;
            case FACEBOOK:
                com.google.firebase.auth.b facebookCredential = com.google.firebase.auth.f.a(token);
                task = AuthRepository.authFrom(AuthRepository.instance).a(facebookCredential);
                break;
            case GOOGLE:
                // The Google token goes in as the first argument, with null as the second.
                com.google.firebase.auth.b googleCredential = com.google.firebase.auth.f.a(token, null);
                task = AuthRepository.authFrom(AuthRepository.instance).a(googleCredential);
                break;
            // Unreachable with the three current constants. A new provider needs a case here, or
            // a() throws.
            default:
                throw new l.f();
        }
        task.a(new AuthResultCallback(subscriber));
    }
}
