/*
 * Zero-argument function, shared through INSTANCE, that returns Realm.getDefaultInstance().
 * CustomStationPresenter obtains it lazily and closes it in onDestroy.
 */
package ru.fenvalin.yoradio.presenter;

import io.realm.Realm;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RealmProvider extends Lambda<Realm> implements Function0<Realm> {

    public static final RealmProvider INSTANCE = new RealmProvider();

    @Override
    public Realm invoke() {
        return Realm.getDefaultInstance();
    }

    RealmProvider() {
        super(0);
    }
}
