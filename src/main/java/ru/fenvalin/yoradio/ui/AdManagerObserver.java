/*
 * Takes an optional user Profile from an RxJava Maybe and stores it on the RadioApp singleton.
 * Errors are logged. An empty result leaves the stored profile unchanged.
 */
package ru.fenvalin.yoradio.ui;

import io.reactivex.observers.DisposableMaybeObserver;

import timber.log.Timber;

import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.data.model.Profile;

class AdManagerObserver extends DisposableMaybeObserver<Profile> {
    AdManagerObserver(RadioActivity activity) {
    }

    @Override 
    public void onSuccess(Profile profile) {
        RadioApp.getInstance().setProfile(profile);
    }
    
    @Override 
    public void onError(Throwable e) {
        Timber.e(e, "Ошибка при передаче данных пользователя в менеджер рекламы");
    }

    @Override
    public void onComplete() {
    }
}
