/*
 * Realm transaction that writes each OwnStation in items as a new OwnStationRealm row keyed by its
 * id. It copies sort, name, stream and description and marks the row published. Every item must be
 * an OwnStation, or the cast throws.
 */
package ru.fenvalin.yoradio.data;

import io.realm.Realm;

import java.util.List;

import ru.fenvalin.yoradio.data.model.OwnStation;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;

final class InsertRadiosTransaction implements Realm.Transaction {
    final List items;

    InsertRadiosTransaction(List items) {
        this.items = items;
    }

    @Override
    public void execute(Realm realm) {
        for (Object item: items) {
            OwnStation station = (OwnStation)item;
            // createObject with a primary key makes a new row without looking up first, so an id
            // that is already stored makes Realm throw and aborts the transaction.
            OwnStationRealm dbStation = realm.createObject(OwnStationRealm.class, Long.valueOf(station.id));
            dbStation.realmSet$sort(station.sort);
            dbStation.updateName(station.name);
            dbStation.realmSet$stream(station.stream);
            dbStation.realmSet$published(true);
            dbStation.realmSet$description(station.description);
        }
    }
}
