package ru.fenvalin.yoradio.data;

import io.realm.F;

import ru.fenvalin.yoradio.data.model.OwnStation;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;

final class UpdateRadioTransaction implements F.b {
    final OwnStation radio;

    UpdateRadioTransaction(OwnStation radio) {
        this.radio = radio;
    }

    @Override
    public void a(F realm) {
        // radio.id is passed as the row key. The same fields are set as in
        // InsertRadiosTransaction, including the fixed true flag.
        OwnStationRealm dbStation = realm.a(OwnStationRealm.class, Long.valueOf(radio.id));
        dbStation.a(radio.sort);
        dbStation.j(radio.name);
        dbStation.c(radio.stream);
        dbStation.b(true);
        dbStation.f(radio.description);
    }
}
