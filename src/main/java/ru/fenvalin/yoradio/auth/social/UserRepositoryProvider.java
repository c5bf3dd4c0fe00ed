package ru.fenvalin.yoradio.auth.social;

import ru.fenvalin.yoradio.data.UserRepository;

/**
 * Supplies the shared UserRepository.instance and creates nothing itself.
 */
final class UserRepositoryProvider extends l.t.c.i_2 implements l.t.b.a<UserRepository> {
    public static final UserRepositoryProvider instance = new UserRepositoryProvider();

    UserRepositoryProvider() {
        super(0);
    }

    @Override
    public UserRepository a() {
        return UserRepository.instance;
    }
}
