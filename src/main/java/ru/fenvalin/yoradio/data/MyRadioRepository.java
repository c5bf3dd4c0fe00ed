package ru.fenvalin.yoradio.data;

import androidx.annotation.NonNull;

import io.realm.Realm;

import java.util.List;

import ru.fenvalin.yoradio.data.model.OwnStation;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;

/**
 * Репозиторий моих радиостанций
 */
public class MyRadioRepository {

    private MyRadioRepository() {
    }

    /**
     * Следующий идентификатор для своей радиостанции
     *
     * @param realm - реалм
     * @return следующий идентификатор
     */
    public static long getNextFreeId(@NonNull Realm realm) {
        // Own ids count down from -1: one below the lowest own id, or -1 with no own stations.
        Number min = realm.where(OwnStationRealm.class).lessThan("id", 0).findAll().min("id");
        return min == null ? -1 : min.longValue() - 1;
    }

    /**
     * Сохранить свои радиостанции синхронно
     *
     * @param realm    - реалм
     * @param stations - станции для сохранения, с уже выданными идентификаторами
     */
    public static void saveOwnStations(@NonNull Realm realm, @NonNull List<OwnStation> stations) {
        // All or nothing: an id that is already taken rolls the whole list back.
        realm.executeTransaction(new InsertRadiosTransaction(stations));
    }
}
