/*
 * Second step of the VK path: after the Firebase sign-in, it copies the VK name and photo into the
 * Firebase profile and emits the updated user.
 */
package ru.fenvalin.yoradio.auth.social;

import com.google.firebase.auth.FirebaseUser;

import io.reactivex.functions.Function;

import ru.fenvalin.yoradio.auth.VkAuthResponse;

final class VkUserMapper<T, R> implements Function {
    final VkAuthResponse vkUser;

    VkUserMapper(VkAuthResponse vkUser) {
        this.vkUser = vkUser;
    }

    @Override
    public Object apply(Object o) {
        FirebaseUser user = (FirebaseUser) o;
        return AuthRepository.updateProfile(user, vkUser.getName(), vkUser.getPhoto());
    }
}
