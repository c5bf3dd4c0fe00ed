/*
 * Keeps one sign-in object per social network and a static list of listeners, and routes provider
 * events to them. initialize() must run first: it builds the VK, Facebook and Google sign-in
 * objects, each with the matching success and error handler. A provider's result therefore reaches
 * notifySuccess or notifyError, and from there every listener. The lifecycle and activity-result
 * methods fan out to the providers in that order.
 */
package ru.fenvalin.yoradio.auth.social;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class SocialLogin {
    public enum SocialProvider {
        VK, FACEBOOK, GOOGLE
    }

    /**
     * Listeners are called in the order added; one added twice is called twice, and remove() drops
     * one copy. Callbacks must not add or remove listeners while being notified, or the for-each
     * iterator throws ConcurrentModificationException.
     */
    private static final List<SocialLoginListener> listeners = new ArrayList<>();
    /**
     * Null until initialize() runs, so every method that reads it throws NullPointerException
     * before that. Calling initialize() again replaces all three sign-in objects.
     */
    private static Map<SocialProvider, ? extends SocialSignIn> socials;

    public static final SocialLogin instance = new SocialLogin();

    private SocialLogin() {
    }

    public static void notifySuccess(final SocialLogin socialLogin, final SocialProvider socialProvider,
                                     final String userId, final String token) {
        for (SocialLoginListener listener : listeners) {
            listener.onSuccess(socialProvider, userId, token);
        }
    }

    public static void notifyError(final SocialLogin socialLogin, final SocialProvider socialProvider,
                                   final Throwable t) {
        for (SocialLoginListener listener : listeners) {
            listener.onError(socialProvider, t);
        }
    }

    public static void addListener(SocialLoginListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(SocialLoginListener listener) {
        listeners.remove(listener);
    }

    public static void initialize(Context context) {
        Pair[] providers = new Pair[3];
        providers[0] = new Pair<>(SocialProvider.VK,
                new VkSignIn(context, LoginSuccessHandler.vkHandler, LoginErrorHandler.vkErrorHandler));
        providers[1] = new Pair<>(SocialProvider.FACEBOOK,
                new FacebookSignIn(context, LoginSuccessHandler.facebookHandler, LoginErrorHandler.facebookErrorHandler));
        providers[2] = new Pair<>(SocialProvider.GOOGLE,
                new GoogleSignIn(context, LoginSuccessHandler.googleHandler, LoginErrorHandler.googleErrorHandler));
        // mapOf over pairs keeps insertion order, so the loops below visit VK, then Facebook, then
        // Google.
        socials = MapsKt.mapOf(providers);
    }

    public static SocialSignIn getProvider(SocialProvider provider) {
        return socials.get(provider);
    }

    public static void logoutAll() {
        for (SocialSignIn social : socials.values()) {
            social.signOut();
        }
    }

    public static void onActivityDestroy(AppCompatActivity activity) {
        for (SocialSignIn social : socials.values()) {
            social.onStop(activity);
        }
    }

    public static void onActivityResume(AppCompatActivity activity) {
        for (SocialSignIn social : socials.values()) {
            social.onStart(activity);
        }
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        SocialSignIn target = null;
        for (SocialSignIn social : socials.values()) {
            // The first provider that claims the result handles it and the rest are skipped; false
            // means no provider recognised it.
            if (social.onActivityResult(requestCode, resultCode, data)) {
                target = social;
                break;
            }
        }
        return target != null;
    }

    public interface SocialLoginListener {
        void onSuccess(SocialProvider socialProvider, String userId, String token);
        void onError(SocialProvider socialProvider, Throwable t);
    }
}
