/*
 * Realm transaction that upserts one OwnStation: it finds the OwnStationRealm row with the same id
 * or creates it, then overwrites sort, name, stream and description and marks it published.
 */
package ru.fenvalin.yoradio.data;

import io.realm.Realm;

import ru.fenvalin.yoradio.data.model.OwnStation;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;

final class UpdateRadioTransaction implements Realm.Transaction {
    final OwnStation radio;

    UpdateRadioTransaction(OwnStation radio) {
        this.radio = radio;
    }

    @Override
    public void execute(Realm realm) {
        OwnStationRealm dbStation = realm.where(OwnStationRealm.class)
                .equalTo("id", Long.valueOf(radio.id))
                .findFirst();
        // Creating only when the row is absent avoids the primary-key error that createObject
        // raises for an id already stored.
        if (dbStation == null) {
            dbStation = realm.createObject(OwnStationRealm.class, Long.valueOf(radio.id));
        }
        dbStation.realmSet$sort(radio.sort);
        dbStation.updateName(radio.name);
        dbStation.realmSet$stream(radio.stream);
        dbStation.realmSet$published(true);
        dbStation.realmSet$description(radio.description);
    }
}
