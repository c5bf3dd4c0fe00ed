/*
 * Implements the SocialSignIn contract with the static VKSdk API, so no client object is kept and
 * the lifecycle hooks do nothing. The constructor initialises the SDK, and signIn starts the login
 * with a scope list. Results reach the host activity and come back through onActivityResult, which
 * lets VKSdk call onResult or onError on this object. A token with both a user id and an access
 * token goes to onSignIn; any other outcome reaches onError as a VkSignInException.
 */
package ru.fenvalin.yoradio.auth.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import io.reactivex.Maybe;
import io.reactivex.MaybeOnSubscribe;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import ru.fenvalin.yoradio.data.model.Profile;

final class VkSignIn implements SocialSignIn, VKCallback {
    public static final class VkSignInException extends RuntimeException {
        public VkSignInException(String s) {
            super(s);
        }

        public VkSignInException(Throwable throwable) {
            super(throwable);
        }
    }


    private final Context context;
    private final Function2<String, String, Unit> onSignIn;
    private final Function1<Throwable, Unit> onError;


    public VkSignIn(Context context, Function2<? super String, ? super String, Unit> onSignIn,
            Function1<? super Throwable, Unit> onError) {
        this.context = context;
        this.onSignIn = (Function2<String, String, Unit>) onSignIn;
        this.onError = (Function1<Throwable, Unit>) onError;

        SocialLogin.SocialProvider provider = SocialLogin.SocialProvider.VK;

        // Runs once per instance, before any login or logout call can reach the SDK.
        VKSdk.initialize(this.context);
    }


    @Override
    public void onStart(AppCompatActivity activity) {
    }

    @Override
    public void signIn(Activity activity) {
        // Requested scopes, given as one comma-separated string.
        VKSdk.login(activity, "bdate, sex, email");
    }

    @Override
    public void onStop(AppCompatActivity activity) {
    }


    @Override
    public void signOut() {
        // Logout is attempted only when the SDK reports an active session, so signOut without one
        // does nothing.
        if (VKSdk.isLoggedIn()) {
            VKSdk.logout();
        }
    }

    @Override
    public Maybe<Profile> fetchUserInfo() {
        return Maybe.create((MaybeOnSubscribe<Profile>) VkProfileFetcher.INSTANCE);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk decides whether the result is its own; when it is, it calls this object's onResult
        // or onError.
        return VKSdk.onActivityResult(requestCode, resultCode, data, this);
    }


    @Override
    public void onError(VKError error) {
        // The HTTP exception, if any, becomes the cause; a null error, or one without an HTTP
        // cause, yields an exception with no cause.
        onError.invoke(new VkSignInException(error != null ? error.httpError : null));
    }

    @Override
    public void onResult(Object o) {
        // The SDK delivers the login token as an untyped object, which is cast back to
        // VKAccessToken here.
        VKAccessToken res = (VKAccessToken) o;
        String userId = res != null ? res.userId : null;
        String accessToken = res != null ? res.accessToken : null;

        if (userId != null && accessToken != null) {
            this.onSignIn.invoke(userId, accessToken);
        } else {
            this.onError.invoke(new VkSignInException("User id or access token is null"));
        }

    }
}
