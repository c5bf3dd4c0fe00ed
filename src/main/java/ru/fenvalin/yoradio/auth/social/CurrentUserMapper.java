/*
 * Used in flatMap after sign-in: runs loadUser for the user and, once it completes, emits that
 * same user; a load failure becomes the Single's error.
 */
package ru.fenvalin.yoradio.auth.social;

import com.google.firebase.auth.FirebaseUser;

import io.reactivex.functions.Function;

final class CurrentUserMapper<T, R> implements Function {
    public static final CurrentUserMapper instance = new CurrentUserMapper<>();

    CurrentUserMapper() {
    }

    @Override
    public Object apply(Object o) {
        FirebaseUser user = (FirebaseUser) o;
        return AuthRepository.loadUser(AuthRepository.instance, user).toSingleDefault(user);
    }
}
