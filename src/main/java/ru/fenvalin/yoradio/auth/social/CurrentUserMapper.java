package ru.fenvalin.yoradio.auth.social;

import com.google.firebase.auth.FirebaseUser;

/**
 * After Firebase sign-in, loads the stored user record and then continues with the same user.
 */
final class CurrentUserMapper<T, R> implements j.b.x.e {
    public static final CurrentUserMapper instance = new CurrentUserMapper<>();

    CurrentUserMapper() {
    }

    @Override
    public Object a(Object o) {
        FirebaseUser user = (FirebaseUser) o;
        return AuthRepository.loadUser(AuthRepository.instance, user).a(user);
    }
}
