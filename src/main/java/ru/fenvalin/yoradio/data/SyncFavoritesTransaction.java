package ru.fenvalin.yoradio.data;

import io.realm.F;
import io.realm.M;
import io.realm.P;

import java.util.List;

import ru.fenvalin.yoradio.data.model.Favorite;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;

final class SyncFavoritesTransaction implements F.b {
    final List favorites;

    SyncFavoritesTransaction(List favorites) {
        this.favorites = favorites;
    }

    @Override
    public void a(F realm) {
        // Clear-then-set: every station currently marked favorite is reset first, then the flag is
        // set for each radioId in favorites. A favorite whose station is not stored is skipped. An
        // empty list leaves no favorites.
        P query = realm.d(OwnStationRealm.class);
        query.a("favorite", Boolean.valueOf(true));
        for (Object item: query.d()) {
            ((OwnStationRealm) item).a(false);
        }
        for (Object item: favorites) {
            Favorite favorite = (Favorite) item;
            query = realm.d(OwnStationRealm.class);
            query.a("id", Long.valueOf(favorite.radioId));
            OwnStationRealm realmRadio = (OwnStationRealm) query.f();
            if (realmRadio != null && M.a(realmRadio)) {
                realmRadio.a(true);
            }
        }
    }
}
