package ru.fenvalin.yoradio.data;

import io.realm.F;
import io.realm.P;

import java.util.List;

import ru.fenvalin.yoradio.data.model.OwnStationRealm;

final class ReplaceRadiosTransaction implements F.b {
    final List items;

    ReplaceRadiosTransaction(List items) {
        this.items = items;
    }

    @Override
    public void a(F realm) {
        P query = realm.d(OwnStationRealm.class);
        // Only OwnStationRealm rows matching the id condition against 0 are deleted before items
        // are written. Rows outside that condition survive the replace.
        query.b("id", 0);
        query.d().b();
        realm.b(items);
    }
}
