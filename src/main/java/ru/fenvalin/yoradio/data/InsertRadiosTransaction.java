package ru.fenvalin.yoradio.data;

import io.realm.F;

import java.util.List;

import ru.fenvalin.yoradio.data.model.OwnStation;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;

final class InsertRadiosTransaction implements F.b {
    final List items;

    InsertRadiosTransaction(List items) {
        this.items = items;
    }

    @Override
    public void a(F realm) {
        for (Object item: items) {
            // Every item must be an OwnStation. Any other type throws ClassCastException inside
            // the transaction. station.id is passed as the key for each row.
            OwnStation station = (OwnStation)item;
            OwnStationRealm dbStation = (OwnStationRealm) realm.a(OwnStationRealm.class, Long.valueOf(station.id));
            dbStation.a(station.sort);
            dbStation.j(station.name);
            dbStation.c(station.stream);
            dbStation.b(true);
            dbStation.f(station.description);
        }
    }
}
