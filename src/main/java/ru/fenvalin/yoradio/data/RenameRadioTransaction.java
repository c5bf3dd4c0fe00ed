package ru.fenvalin.yoradio.data;

import io.realm.F;
import io.realm.M;
import io.realm.P;

import ru.fenvalin.yoradio.data.model.OwnStationRealm;

final class RenameRadioTransaction implements F.b {
    final long id;
    final String name;
    final String stream;

    RenameRadioTransaction(long id, String name, String stream) {
        this.id = id;
        this.name = name;
        this.stream = stream;
    }

    @Override
    public void a(F realm) {
        P query = realm.d(OwnStationRealm.class);
        query.a("id", Long.valueOf(id));
        OwnStationRealm station = (OwnStationRealm) query.f();
        // A missing station, or one failing the M.a check, is left alone, so an unknown id is a
        // no-op. Only name and stream change.
        if (station != null && M.a(station)) {
            station.j(name);
            station.c(stream);
        }
    }
}
