package ru.fenvalin.yoradio.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

import ru.fenvalin.yoradio.db.model.OwnStation;
import ru.fenvalin.yoradio.db.model.RadioRealm;

/**
 * Репозиторий моих радиостанций
 */
public class MyRadioRepository {

    /**
     * Static helpers only; the class is not meant to be instantiated.
     */
    private MyRadioRepository() {
    }

    /**
     * Перезаписать список радиостанций синхронно
     *
     * @param stations - список радиостанций
     */
    public static void replaceMyRadios(@NonNull final List<RadioRealm> stations) {
        // Kept null so the finally block can tell whether an instance was obtained before
        // getDefaultInstance threw.
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            // Deleting and inserting in one transaction means readers never see an empty list
            // between the two steps.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Удаляем станции
                    realm.where(RadioRealm.class).lessThan("id", 0).findAll().deleteAllFromRealm();
                    // Сохраняем станции
                    realm.insertOrUpdate(stations);
                }
            });
        } finally {
            // Every getDefaultInstance must be matched by close, even when the transaction throws.
            if (realm != null) realm.close();
        }
    }

    /**
     * Добавить свою радиостанцию
     *
     * @param station - станция для добавления
     */
    public static void addMyRadioAsync(@NonNull Realm realm, @NonNull final OwnStation station) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(final Realm realm) {
                // createObject with a primary key throws if that id already exists. The id must be
                // negative, or queryMyRadio will not see the station.
                final RadioRealm radio = realm.createObject(RadioRealm.class, station.id);
                radio.setSort(station.sort);
                radio.setName(station.name);
                radio.setStreamNorm(station.stream);
                radio.setPublished(true);
                radio.setDescription(station.description);
            }
        });
    }

    /**
     * Удаление моих станций
     *  @param realm - реалм
     * @param radioIds - идентификаторы станций для удаления
     */
    public static void deleteOwnStationsAsync(@NonNull Realm realm, final Long[] radioIds) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // No sign filter here, so any id passed is deleted, public stations included.
                realm.where(RadioRealm.class).in("id", radioIds).findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * Редактирование своей радиостанции
     *  @param realm - активный реалм
     * @param radioId    - идентификатор станции
     * @param name   - имя станции
     * @param stream - поток станции
     */
    public static void editMyRadioAsync(@NonNull Realm realm, final long radioId, @NonNull final String name, @NonNull final String stream) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // An id that no longer exists is silently ignored.
                RadioRealm radio = realm.where(RadioRealm.class).equalTo("id", radioId).findFirst();
                if (radio != null && radio.isValid()) {
                    radio.setName(name);
                    radio.setStreamNorm(stream);
                }
            }
        });
    }


    /**
     * Найти станцию по идентификатору
     *
     * @param realm   - реалм
     * @param radioId - идентификатор радиостанции
     * @return найденная радиостанция или null
     */
    @Nullable
    public static RadioRealm getMyRadioById(@NonNull Realm realm, long radioId) {
        return realm.where(RadioRealm.class).equalTo("id", radioId).findFirst();
    }


    /**
     * Получить список всех своих радиостанций
     *
     * @param realm - реалм
     * @return список радиостанций
     */
    @NonNull
    public static RealmResults<RadioRealm> getAllMyRadios(@NonNull Realm realm) {
        return queryMyRadio(realm).findAllSorted("sort");
    }

    /**
     * Получить список всех моих радиостанций асинхронно
     *
     * @param realm - реалм
     */
    public static void getAllMyRadiosAsync(@NonNull Realm realm, @NonNull RealmChangeListener<RealmResults<RadioRealm>> signal) {
        // The listener fires when the async query first completes and again on every later change,
        // until the Realm is closed.
        ru.fenvalin.yoradio.data.RadioRepository.holdObserved(queryMyRadio(realm).findAllSortedAsync("sort")).addChangeListener(signal);
    }

    /**
     * Получить количество станций
     *
     * @return количество
     */
    public static long getCount(@NonNull Realm realm) {
        return queryMyRadio(realm).count();
    }

    /**
     * Следующий идентификатор для радио станции
     *
     * @param realm - реалм
     * @return следующий идентификатор
     */
    public static long getMyRadioNextId(@NonNull Realm realm) {
        RealmResults<RadioRealm> stations = queryMyRadio(realm).findAllSorted("id");
        // Own ids count down from -1. With ids -1, -2 and -5 the first in ascending order is -5,
        // giving -6. With no own stations the result is -1.
        return stations.isEmpty() ? -1 : stations.first().getId() - 1;
    }

    @NonNull
    private static RealmQuery<RadioRealm> queryMyRadio(@NonNull Realm realm) {
        // Own stations are exactly those with a negative id.
        return realm.where(RadioRealm.class).lessThan("id", 0);
    }

    public static void importPlayList(@NonNull Realm realm, @NonNull final List<OwnStation> stations) {
        // Synchronous and all-or-nothing: a duplicate id makes createObject throw, and the whole
        // list is rolled back.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (OwnStation station : stations) {
                    final RadioRealm radio = realm.createObject(RadioRealm.class, station.id);
                    radio.setSort(station.sort);
                    radio.setName(station.name);
                    radio.setStreamNorm(station.stream);
                    radio.setPublished(true);
                    radio.setDescription(station.description);
                }
            }
        });
    }
}
