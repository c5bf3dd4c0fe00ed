package ru.fenvalin.yoradio.presenter;

import io.realm.Realm;

import l.t.c.i_2;

final class RealmProvider extends i_2 implements l.t.b.a<Realm> {

    public static final RealmProvider INSTANCE = new RealmProvider();

    /**
     * Every call opens a Realm instance that the caller is responsible for closing.
     */
    @Override
    public Object a() {
        return Realm.getDefaultInstance();
    }

    RealmProvider() {
        super(0);
    }
}
