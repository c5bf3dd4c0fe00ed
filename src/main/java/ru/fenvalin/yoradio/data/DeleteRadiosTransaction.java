/*
 * Realm transaction that deletes every OwnStationRealm row whose id is among the given ids; ids
 * with no matching row match nothing and are ignored.
 */
package ru.fenvalin.yoradio.data;

import io.realm.Realm;
import io.realm.RealmQuery;

import ru.fenvalin.yoradio.data.model.OwnStationRealm;

final class DeleteRadiosTransaction implements Realm.Transaction {
    final Long[] ids;

    DeleteRadiosTransaction(Long[] ids) {
        this.ids = ids;
    }

    @Override
    public void execute(Realm realm) {
        RealmQuery<OwnStationRealm> query = realm.where(OwnStationRealm.class);
        query.in("id", ids);
        query.findAll().deleteAllFromRealm();
    }
}
