package ru.fenvalin.yoradio.data;

import io.realm.F;
import io.realm.M;
import io.realm.P;

import ru.fenvalin.yoradio.data.model.OwnStationRealm;

final class SetRadioFavoriteTransaction implements F.b {
    final long id;
    final boolean favorite;

    SetRadioFavoriteTransaction(long id, boolean favorite) {
        this.id = id;
        this.favorite = favorite;
    }

    @Override
    public void a(F realm) {
        P query = realm.d(OwnStationRealm.class);
        query.a("id", Long.valueOf(id));
        OwnStationRealm realmRadio = (OwnStationRealm) query.f();
        // An unknown id, or a row failing the M.a check, leaves the database unchanged. Only the
        // flag passed in is written to the found station.
        if (realmRadio != null && M.a(realmRadio)) {
            realmRadio.a(favorite);
        }
    }
}
