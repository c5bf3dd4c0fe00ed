package ru.fenvalin.yoradio.auth.social;

import j.b.p_2;

import ru.fenvalin.yoradio.auth.VkAuthResponse;

/**
 * A null token from the API fails the chain with AuthException. Otherwise it signs in to Firebase
 * with that token, then applies the VK name and photo.
 */
final class VkSignInMapper<T, R> implements j.b.x.e {
    public static final VkSignInMapper instance = new VkSignInMapper<>();

    VkSignInMapper() {
    }

    @Override
    public Object a(Object o) {
        VkAuthResponse vk = (VkAuthResponse) o;
        String token = vk.getToken();
        if (token != null) {
            p_2 signIn = p_2.a(new SocialTokenSource(SocialLogin.SocialProvider.VK, token));
            p_2 map = signIn.a(new VkUserMapper(vk));
            if (map != null) {
                return map;
            }
        }
        throw new AuthRepository.AuthException("VK token is null.");
    }
}
