/*
 * Turns a VK users.get response into a Profile and reports it through the Maybe emitter passed in
 * at construction. Only the first user in the parsed list is read. Its numeric sex maps to the Sex
 * enum, and its bdate string is parsed as a UTC date, with or without a year. A request error, or
 * a response with no parsed list, reaches the emitter as a VkSignInException.
 */
package ru.fenvalin.yoradio.auth.social;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import io.reactivex.MaybeEmitter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import ru.fenvalin.yoradio.data.model.Profile;
import ru.fenvalin.yoradio.data.model.Profile.Sex;

public final class VkUserInfoCallback extends VKRequest.VKRequestListener {
    final MaybeEmitter subscriber;

    @Override
    public void onError(VKError error) {
        // Reports the VK error text; a null error gives an exception with a null message.
        this.subscriber.onError((Throwable) (new VkSignIn.VkSignInException(error != null ? error.errorMessage : null)));
    }

    @Override
    public void onComplete(VKResponse response) {
        // parsedModel holds the list the SDK built from the response; a null response is treated
        // the same as a missing list.
        VKList users = response != null ? (VKList) response.parsedModel : null;
        if (users != null) {
            if (users.size() > 0) {
                MaybeEmitter emitter = this.subscriber;
                // The first entry is taken as the signed-in user.
                VKApiUserFull user = (VKApiUserFull) users.get(0);
                VKAccessToken.currentToken();
                Profile profile = new Profile();
                Sex sex;

                // 1 maps to FEMALE and 2 to MALE; any other value, e.g. 0, gives UNKNOWN.
                switch (user.sex) {
                    case 1:
                        sex = Sex.FEMALE;
                        break;
                    case 2:
                        sex = Sex.MALE;
                        break;
                    default:
                        sex = Sex.UNKNOWN;
                }

                profile.setSex(sex);

                String birthDateStr = user.bdate;
                // The full pattern is tried first: "15.3.1990" parses to 15 March 1990, while
                // "15.3" fails it and falls back to the day.month pattern, which gives 15 March
                // 1970, the default year.
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
                SimpleDateFormat formatterNoYear = new SimpleDateFormat("dd.MM");
                // UTC keeps the parsed midnight from shifting with the device time zone.
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                formatterNoYear.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date birthDate = null;
                try {
                    // A null bdate makes both parse calls throw; the broad catch absorbs that as
                    // well as ParseException, leaving birthDate null.
                    birthDate = formatter.parse(birthDateStr);
                } catch (Exception e) {
                    try {
                        birthDate = formatterNoYear.parse(birthDateStr);
                    } catch (Exception e2) {
                        //Do nothing
                    }
                }

                // The birth date is set only when one of the two patterns matched.
                if (birthDate != null) {
                    profile.setBirthDate(birthDate);
                }

                emitter.onSuccess(profile);
                this.subscriber.onComplete();
            }
        } else {
            this.subscriber.onError((Throwable) (new VkSignIn.VkSignInException("User info is null")));
        }
    }

    VkUserInfoCallback(MaybeEmitter subscriber) {
        this.subscriber = subscriber;
    }
}
