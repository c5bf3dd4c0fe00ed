/*
 * Turns the result of a Facebook Graph "me" request into a Profile and reports it through the
 * RxJava Maybe emitter passed in at construction. A response error is reported first and ends
 * handling. Otherwise the JSON body, if present, is mapped to a Profile that carries only the sex,
 * and a missing body becomes an error.
 */
package ru.fenvalin.yoradio.auth.social;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import io.reactivex.MaybeEmitter;

import org.json.JSONObject;

import ru.fenvalin.yoradio.data.model.Profile;
import ru.fenvalin.yoradio.data.model.Profile.Sex;

final class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {
    final MaybeEmitter subscriber;

    @Override
    public final void onCompleted(JSONObject jsonObject, GraphResponse response) {
        // A response error takes precedence over any JSON body delivered with it.
        if (response != null) {
            FacebookRequestError error = response.getError();
            if (error != null) {
                this.subscriber.onError(new FacebookException(error.getErrorMessage()));
                return;
            }
        }

        if (jsonObject != null) {
            MaybeEmitter emitter = this.subscriber;
            Profile profile = new Profile();
            Sex sex = Sex.UNKNOWN;
            // optString returns a default instead of throwing when the key is absent, so a missing
            // gender falls through to UNKNOWN; any value other than exactly "male" or "female",
            // e.g. "Male", also stays UNKNOWN.
            String sexFb = jsonObject.optString("gender");
            if (sexFb != null) {
                if (sexFb.equals("male")) {
                    sex = Sex.MALE;
                } else if (sexFb.equals("female")) {
                    sex = Sex.FEMALE;
                }
            }
            profile.setSex(sex);

            emitter.onSuccess(profile);
            this.subscriber.onComplete();
        } else {
            // Covers a request that succeeded without a body.
            this.subscriber.onError(new FacebookException("User info is null"));
        }
    }

    FacebookProfileCallback(MaybeEmitter subscriber) {
        this.subscriber = subscriber;
    }
}
