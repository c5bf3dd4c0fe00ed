/*
 * Supplies the shared UserRepository to the userRepository Lazy in AuthRepository, so it is
 * fetched on first use and the same object is returned afterwards.
 */
package ru.fenvalin.yoradio.auth.social;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ru.fenvalin.yoradio.data.UserRepository;

final class UserRepositoryProvider extends Lambda<UserRepository> implements Function0<UserRepository> {
    public static final UserRepositoryProvider instance = new UserRepositoryProvider();

    UserRepositoryProvider() {
        super(0);
    }

    @Override
    public UserRepository invoke() {
        return UserRepository.instance;
    }
}
