package ru.fenvalin.yoradio.auth.social;

import com.google.firebase.auth.FirebaseUser;

import ru.fenvalin.yoradio.auth.VkAuthResponse;

/**
 * Copies the VK name and photo onto the signed-in Firebase user's profile.
 */
final class VkUserMapper<T, R> implements j.b.x.e {
    final VkAuthResponse vkUser;

    VkUserMapper(VkAuthResponse vkUser) {
        this.vkUser = vkUser;
    }

    @Override
    public Object a(Object o) {
        FirebaseUser user = (FirebaseUser) o;
        return AuthRepository.updateProfile(user, vkUser.getName(), vkUser.getPhoto());
    }
}
