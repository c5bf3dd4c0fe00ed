package ru.fenvalin.yoradio.data;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import ru.fenvalin.yoradio.data.model.OwnStationRealm;

final class SetRadioFavoriteTransaction implements Realm.Transaction {
    final long id;
    final boolean favorite;

    SetRadioFavoriteTransaction(long id, boolean favorite) {
        this.id = id;
        this.favorite = favorite;
    }

    @Override
    public void execute(Realm realm) {
        RealmQuery<OwnStationRealm> query = realm.where(OwnStationRealm.class);
        query.equalTo("id", Long.valueOf(id));
        OwnStationRealm realmRadio = query.findFirst();
        // An unknown id, or a row no longer valid, leaves the database unchanged. Only the
        // flag passed in is written to the found station.
        if (realmRadio != null && RealmObject.isValid(realmRadio)) {
            realmRadio.realmSet$favorite(favorite);
        }
    }
}
