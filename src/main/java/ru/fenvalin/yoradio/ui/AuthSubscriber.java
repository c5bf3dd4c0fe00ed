package ru.fenvalin.yoradio.ui;

import io.reactivex.observers.DisposableCompletableObserver;

import timber.log.Timber;

/**
 * Ends the save of the signed-in user started in RadioActivity.onCreate. A failure is only logged.
 */
class AuthSubscriber extends DisposableCompletableObserver {
    AuthSubscriber(RadioActivity activity) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        Timber.e(e, "Ошибка сохранения пользователя");
    }
}
