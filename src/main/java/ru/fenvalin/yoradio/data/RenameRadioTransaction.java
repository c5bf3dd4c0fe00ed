package ru.fenvalin.yoradio.data;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import ru.fenvalin.yoradio.data.model.OwnStationRealm;

final class RenameRadioTransaction implements Realm.Transaction {
    final long id;
    final String name;
    final String stream;

    RenameRadioTransaction(long id, String name, String stream) {
        this.id = id;
        this.name = name;
        this.stream = stream;
    }

    @Override
    public void execute(Realm realm) {
        RealmQuery<OwnStationRealm> query = realm.where(OwnStationRealm.class);
        query.equalTo("id", Long.valueOf(id));
        OwnStationRealm station = query.findFirst();
        // A missing station, or one no longer valid, is left alone, so an unknown id is a
        // no-op. Only name and stream change.
        if (station != null && RealmObject.isValid(station)) {
            station.updateName(name);
            station.realmSet$stream(stream);
        }
    }
}
