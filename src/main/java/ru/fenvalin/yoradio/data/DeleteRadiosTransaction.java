package ru.fenvalin.yoradio.data;

import io.realm.F;
import io.realm.P;

import ru.fenvalin.yoradio.data.model.OwnStationRealm;

final class DeleteRadiosTransaction implements F.b {
    final Long[] ids;

    DeleteRadiosTransaction(Long[] ids) {
        this.ids = ids;
    }

    @Override
    public void a(F realm) {
        P query = realm.d(OwnStationRealm.class);
        // All ids go into one query, so the whole array is deleted in this single transaction.
        query.a("id", ids);
        query.d().b();
    }
}
