/*
 * Subscription logic for a Maybe that asks the VK API for the current user's extended fields and
 * hands the response to VkUserInfoCallback, which completes the emitter. The stateless shared
 * INSTANCE serves every subscription, and each subscription starts its own request.
 */
package ru.fenvalin.yoradio.auth.social;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.methods.VKApiUsers;

import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;

import java.util.LinkedHashMap;

import ru.fenvalin.yoradio.data.model.Profile;

final class VkProfileFetcher<T> implements MaybeOnSubscribe<Profile> {
    public static final VkProfileFetcher INSTANCE = new VkProfileFetcher();

    VkProfileFetcher() {
    }

    @Override
    public final void subscribe(MaybeEmitter<Profile> subscriber) {
        VKApiUsers users = new VKApiUsers();
        // One key/value pair laid out flat; the field list is a single comma-separated string, and
        // the callback reads only sex and bdate from the result.
        Object[] keyValues = new Object[]{"fields", "occupation, interests, bdate,  sex, relation, personal"};
        LinkedHashMap<String, Object> params = new LinkedHashMap<>(1);
        // Takes the key/value pairs with a string key and non-null values as request parameters
        for (int index = 0; index + 1 < 2; index += 2) {
            // With two array slots the loop runs once, for index 0, so params ends up with exactly
            // the fields entry.
            if (keyValues[index] != null && keyValues[index + 1] != null && keyValues[index] instanceof String) {
                params.put((String) keyValues[index], keyValues[index + 1]);
            }
        }
        VKRequest request = users.get(new VKParameters(params));
        // Asks VK to return text in the device language.
        request.useSystemLanguage = true;
        // The listener is attached before start so the response reaches the emitter.
        request.requestListener = new VkUserInfoCallback(subscriber);
        request.start();
    }
}
