/*
 * Takes the API's VK auth response, signs in to Firebase with its custom token, then sets the
 * Firebase profile name and photo from that response.
 */
package ru.fenvalin.yoradio.auth.social;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import ru.fenvalin.yoradio.auth.VkAuthResponse;

final class VkSignInMapper<T, R> implements Function {
    public static final VkSignInMapper instance = new VkSignInMapper<>();

    VkSignInMapper() {
    }

    @Override
    public Object apply(Object o) {
        VkAuthResponse vk = (VkAuthResponse) o;
        String token = vk.getToken();
        if (token != null) {
            Single signIn = Single.create(new SocialTokenSource(SocialLogin.SocialProvider.VK, token));
            Single map = signIn.flatMap(new VkUserMapper(vk));
            if (map != null) {
                return map;
            }
        }
        // Thrown inside flatMap, so it reaches the subscriber as the sign-in Single's error.
        throw new AuthRepository.AuthException("VK token is null.");
    }
}
