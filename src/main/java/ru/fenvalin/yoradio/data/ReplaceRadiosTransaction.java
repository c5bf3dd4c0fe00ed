package ru.fenvalin.yoradio.data;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.List;

import ru.fenvalin.yoradio.data.model.OwnStationRealm;

final class ReplaceRadiosTransaction implements Realm.Transaction {
    final List items;

    ReplaceRadiosTransaction(List items) {
        this.items = items;
    }

    @Override
    public void execute(Realm realm) {
        RealmQuery<OwnStationRealm> query = realm.where(OwnStationRealm.class);
        // Only OwnStationRealm rows with a negative id (own stations) are deleted before items
        // are written. Catalog stations survive the replace.
        query.lessThan("id", 0);
        query.findAll().deleteAllFromRealm();
        realm.insertOrUpdate(items);
    }
}
