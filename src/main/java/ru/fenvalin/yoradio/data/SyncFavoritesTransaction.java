/*
 * Realm transaction that makes the local favorite flags mirror a list of Favorite objects. It
 * first clears favorite on every flagged OwnStationRealm, then sets it on each station whose id
 * equals a Favorite's radioId.
 */
package ru.fenvalin.yoradio.data;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import java.util.List;

import ru.fenvalin.yoradio.data.model.Favorite;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;

final class SyncFavoritesTransaction implements Realm.Transaction {
    final List favorites;

    SyncFavoritesTransaction(List favorites) {
        this.favorites = favorites;
    }

    @Override
    public void execute(Realm realm) {
        RealmQuery<OwnStationRealm> query = realm.where(OwnStationRealm.class);
        query.equalTo("favorite", Boolean.valueOf(true));
        for (OwnStationRealm item: query.findAll()) {
            item.realmSet$favorite(false);
        }
        // A Favorite with no matching local station is skipped; a duplicate radioId just sets true
        // again. An empty list leaves every station unflagged.
        for (Object item: favorites) {
            Favorite favorite = (Favorite) item;
            query = realm.where(OwnStationRealm.class);
            query.equalTo("id", Long.valueOf(favorite.radioId));
            OwnStationRealm realmRadio = query.findFirst();
            if (realmRadio != null && RealmObject.isValid(realmRadio)) {
                realmRadio.realmSet$favorite(true);
            }
        }
    }
}
