/*
 * Closes a Realm when an RxJava emitter is cancelled or disposed, and does nothing if the Realm is
 * already closed.
 */
package ru.fenvalin.yoradio.async;

import io.reactivex.functions.Cancellable;
import io.realm.Realm;

final class RealmCloseOnCancel implements Cancellable {
    final Realm realm;

    RealmCloseOnCancel(Realm realm) {
        this.realm = realm;
    }

    @Override
    public final void cancel() {
        if (!realm.isClosed()) {
            realm.close();
        }
    }
}
