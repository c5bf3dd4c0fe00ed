/*
 * Turns a profile into the Completable that saves it under the uid of the user captured at
 * construction; linkSocialAccount builds one per call and flatMaps the profile into it.
 */
package ru.fenvalin.yoradio.auth.social;

import com.google.firebase.auth.FirebaseUser;

import io.reactivex.functions.Function;

import ru.fenvalin.yoradio.data.UserRepository;
import ru.fenvalin.yoradio.data.model.Profile;

final class SaveUserMapper<T, R> implements Function {
    final FirebaseUser user;

    SaveUserMapper(FirebaseUser user) {
        this.user = user;
    }

    @Override
    public Object apply(Object o) {
        Profile profile = (Profile) o;
        AuthRepository.userRepositoryOf(AuthRepository.instance);
        String uid = user.getUid();
        return UserRepository.saveProfile(uid, profile);
    }
}
