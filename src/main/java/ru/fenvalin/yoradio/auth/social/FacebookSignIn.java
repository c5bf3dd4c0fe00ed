/*
 * Implements the SocialSignIn contract on top of the Facebook LoginManager singleton. onStart
 * registers this object as the login callback on a lazily created callback manager, and signIn
 * opens the login flow. The host activity must then route its results through onActivityResult so
 * the manager can dispatch them to onSuccess, onCancel or onError. A successful login passes the
 * user id and token string to the onSignIn function given at construction, while failures reach
 * onError wrapped in FacebookSignInException.
 */
package ru.fenvalin.yoradio.auth.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.reactivex.Maybe;
import io.reactivex.MaybeOnSubscribe;

import java.util.Arrays;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import ru.fenvalin.yoradio.data.model.Profile;

final class FacebookSignIn implements SocialSignIn,
        FacebookCallback<LoginResult> {
    public static final class FacebookSignInException extends RuntimeException {
        public FacebookSignInException(String s) {
            super(s);
        }

        public FacebookSignInException(Throwable throwable) {
            super(throwable);
        }
    }

    private final Function2<String, String, Unit> onSignIn;
    private final Function1<Throwable, Unit> onError;
    /**
     * Permissions requested at login: email alongside the basic profile.
     */
    private static final List<String> readPermissions = Arrays.asList("public_profile", "email");
    /**
     * Created on first getValue, by onStart or onActivityResult, whichever runs first; the same
     * manager is then used by both.
     */
    private final Lazy<CallbackManager> callbackManager = LazyKt.lazy(FacebookCallbackManagerFactory.INSTANCE);


    public FacebookSignIn(Context context, Function2<? super String, ? super String, Unit> onSignIn,
            Function1<? super Throwable, Unit> onError) {
        this.onSignIn = (Function2<String, String, Unit>) onSignIn;
        this.onError = (Function1<Throwable, Unit>) onError;

        SocialLogin.SocialProvider provider = SocialLogin.SocialProvider.FACEBOOK;
    }


    @Override
    public void onStart(AppCompatActivity activity) {
        // Must run before signIn: without this registration the callback manager has no listener
        // to deliver the login result to.
        LoginManager.getInstance().registerCallback(callbackManager.getValue(), this);
    }

    @Override
    public void signIn(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
    }

    @Override
    public void onStop(AppCompatActivity activity) {
    }

    @Override
    public void signOut() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public Maybe<Profile> fetchUserInfo() {
        // Nothing runs until subscription; each subscriber starts its own Graph request.
        return Maybe.create((MaybeOnSubscribe<Profile>) FacebookProfileFetcher.INSTANCE);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns whether the callback manager recognised and handled the result.
        return callbackManager.getValue().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Both values come from the same access token; a null result or token leaves the matching
        // string null and leads to the error branch below.
        AccessToken token = loginResult != null ? loginResult.getAccessToken() : null;
        String userId = token != null ? token.getUserId() : null;
        token = loginResult != null ? loginResult.getAccessToken() : null;
        String accessToken = token != null ? token.getToken() : null;

        if (userId != null && accessToken != null) {
            onSignIn.invoke(userId, accessToken);
        } else {
            onError.invoke(new FacebookSignInException("User id or access token is null"));
        }
    }

    /**
     * A cancelled login reports to neither callback.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        // The SDK exception becomes the cause, so callers receive one exception type for this
        // provider.
        onError.invoke(new FacebookSignInException(error));
    }
}
