/*
 * Combines the results of saving the user and linking the social account by discarding both and
 * returning FirebaseAuth's current user, throwing AuthException when no one is signed in.
 */
package ru.fenvalin.yoradio.auth.social;

import com.google.firebase.auth.FirebaseUser;

import io.reactivex.functions.BiFunction;

final class CombineUserZipper<T1, T2, R> implements BiFunction {
    public static final CombineUserZipper instance = new CombineUserZipper<>();

    CombineUserZipper() {
    }

    @Override
    public Object apply(Object loaded, Object linked) {
        FirebaseUser user = AuthRepository.getCurrentUser();
        if (user == null) {
            throw new AuthRepository.AuthException("User not found");
        }
        return user;
    }
}
