/*
 * Subscription logic for a Maybe that issues an asynchronous Graph "me" request with the current
 * Facebook access token. The outcome goes to FacebookProfileCallback, which completes the emitter;
 * the stateless INSTANCE serves every subscription.
 */
package ru.fenvalin.yoradio.auth.social;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;

import ru.fenvalin.yoradio.data.model.Profile;

final class FacebookProfileFetcher<T> implements MaybeOnSubscribe<Profile> {
    public static final FacebookProfileFetcher INSTANCE = new FacebookProfileFetcher();

    FacebookProfileFetcher() {
    }

    @Override
    public final void subscribe(MaybeEmitter<Profile> subscriber) {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new FacebookProfileCallback(subscriber));
        Bundle parameters = new Bundle();
        // Limits the fields the Graph API returns; the callback reads only gender from them.
        parameters.putString("fields", "gender, email");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
