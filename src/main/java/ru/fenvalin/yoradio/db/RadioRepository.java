package ru.fenvalin.yoradio.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;
import java.util.Random;

import ru.fenvalin.yoradio.db.model.Favorite;
import ru.fenvalin.yoradio.db.model.GenreRealm;
import ru.fenvalin.yoradio.db.model.RadioRealm;
import ru.fenvalin.yoradio.json.RadioJsonModel;

import timber.log.Timber;

/**
 * Репозиторий станций
 */
public class RadioRepository {

    private RadioRepository() {
    }

    /**
     * Получить количество радиостанций
     *
     * @param countryId - идентификатор страны (-1 - все страны)
     * @return количество
     */
    public static int countRadio(@NonNull Realm realm, long countryId) {
        // Counts only public stations. countryId -1 skips the country filter.
        RealmQuery<RadioRealm> query = realm.where(RadioRealm.class)
                .greaterThanOrEqualTo("id", 0);// Исключаем свои радиостанции
        if (countryId != -1) query.equalTo("countryId", countryId);
        return query.findAll().size();
    }

    /**
     * Найти станцию по идентификатору
     *
     * @param realm   - реалм
     * @param radioId - идентификатор радиостанции
     * @return найденная радиостанция или null
     */
    @Nullable
    public static RadioRealm getById(@NonNull Realm realm, long radioId) {
        return realm.where(RadioRealm.class).equalTo("id", radioId).findFirst();
    }

    /**
     * Найти случайную радиостанцию
     *
     * @param realm - активный реалм
     * @return - рандомная радиостанция
     */
    @Nullable
    public static RadioRealm getRandom(@NonNull Realm realm) {
        long start = System.currentTimeMillis();

        // All stations are loaded, so max covers own stations too. Only their ids are negative, so
        // they never raise the max.
        RealmResults<RadioRealm> results = realm.where(RadioRealm.class).findAll();
        Number maxId = results.max("id");
        // Нет станций с положительным идентификатором
        if (maxId == null || maxId.intValue() < 1) return null;
        Random random = new Random();
        RadioRealm radio = null;
        // The loop ends because the station with id maxId exists. Each draw has at least a 1 in
        // maxId chance of a hit; gaps in ids only cost extra draws.
        while (radio == null) {
            radio = results.where().equalTo("id", random.nextInt(maxId.intValue()) + 1).findFirst();
        }

        // Time is logged to watch the cost of the retry loop.
        Timber.d("getRandom: %d ms", System.currentTimeMillis() - start);
        return radio;
    }


    /**
     * Получить радиостанции по фильтрам
     *
     * @param realm      - реалм
     * @param countryId  - идентификатор страны (-1 - любая страна)
     * @param genreIds - идентификаторы жанров
     * @param searchName - название станции
     * @return список радиостанций
     */
    @NonNull
    public static RealmResults<RadioRealm> getAll(@NonNull Realm realm, long countryId, long[] genreIds, String searchName) {
        // Unlike getAllByPublic, this has no id filter, so published own stations are included.
        RealmQuery<RadioRealm> publicQuery = realm.where(RadioRealm.class)
                .equalTo("published", true);
        if (countryId != -1) {
            publicQuery.equalTo("countryId", countryId);
        }
        // An empty array, or -1 in the first slot, means any genre. genreIds must not be null.
        if (genreIds.length > 0 && genreIds[0] != -1) {
            // The grouped OR matches a station that has at least one of the listed genres.
            publicQuery.beginGroup();
            for (int i = 0; i < genreIds.length; i++) {
                publicQuery.equalTo("genres.id", genreIds[i]);
                if (i < genreIds.length - 1)
                    publicQuery.or();
            }
            publicQuery.endGroup();
        }
        if (!TextUtils.isEmpty(searchName)) {
            // Matching is case-insensitive only because the stored lowerCaseName is compared
            // against the lowered search text.
            publicQuery.contains("lowerCaseName", searchName.toLowerCase());
        }
        return publicQuery.findAllSorted("sort");
    }

    /**
     * Получить радиостанции по фильтрам
     *
     * @param realm      - реалм
     * @param countryId  - идентификатор страны (-1 - любая страна)
     * @param genreIds - идентификаторы жанров
     * @param searchName - название станции
     * @return список радиостанций
     */
    @NonNull
    public static RealmResults<RadioRealm> getAllByPublic(@NonNull Realm realm, long countryId, long[] genreIds, String searchName) {
        RealmQuery<RadioRealm> publicQuery = realm.where(RadioRealm.class)
                .equalTo("published", true)
                .greaterThanOrEqualTo("id", 0);// Исключаем свои радиостанции
        if (countryId != -1) {
            publicQuery.equalTo("countryId", countryId);
        }
        if (genreIds.length > 0 && genreIds[0] != -1) {
            publicQuery.beginGroup();
            for (int i = 0; i < genreIds.length; i++) {
                publicQuery.equalTo("genres.id", genreIds[i]);
                if (i < genreIds.length - 1)
                    publicQuery.or();
            }
            publicQuery.endGroup();
        }
        if (!TextUtils.isEmpty(searchName)) {
            publicQuery.contains("lowerCaseName", searchName.toLowerCase());
        }
        return publicQuery.findAllSorted("sort");
    }

    /**
     * Удалить публичные радиостанции страны, кроме избранных
     *
     * @param realm     - реалм
     * @param countryId - идентификатор страны
     * @return true - успешное завершение, иначе— false
     */
    public static boolean removeCountryPublicRadiosExceptFavorites(@NonNull Realm realm, long countryId) {
        // The transaction is handled by hand so that a failure is reported as false instead of
        // propagating.
        try {
            realm.beginTransaction();
            realm.where(RadioRealm.class)
                    // Исключаем свои радиостанции
                    .greaterThanOrEqualTo("id", 0)
                    // Выбираем страну id
                    .equalTo("countryId", countryId)
                    // Исключаем избранные
                    .equalTo("favorite", false)
                    .findAll().deleteAllFromRealm();
            realm.commitTransaction();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            realm.cancelTransaction();
            return false;
        }
    }

    /**
     * Импорт публичных радиостанций
     *
     * @param realm     - реалм
     * @param radios    - радиостанции
     * @param countryId - идентификатор страны
     * @return true - успешное завершение, иначе— false
     */
    public static boolean importRadio(@NonNull Realm realm, @NonNull List<RadioJsonModel> radios, long countryId) {
        try {
            // One transaction for the whole list: any failure rolls back every station and returns
            // false.
            realm.beginTransaction();
            for (RadioJsonModel radio : radios) {
                RadioRealm radioRealm = new RadioRealm();
                // Основные поля станции
                radioRealm.setId(radio.getId());
                radioRealm.setName(radio.getName());
                radioRealm.setDescription(radio.getDescription());
                radioRealm.setStreamHigh(radio.getStreamHigh());
                radioRealm.setStreamLow(radio.getStreamLow());
                radioRealm.setStreamNorm(radio.getStreamNorm());
                radioRealm.setPublished(radio.isPublished());
                radioRealm.setSort(radio.getSort());
                radioRealm.setCountryId(countryId);
                // Флаг избранной радиостанции
                radioRealm.setFavorite(realm.where(RadioRealm.class).equalTo("id", radio.getId()).findFirst() != null);
                // Установка жанров для радиостанций
                Long[] genresId = radio.getGenreIds();
                // Выбираем все жанры для радиостанции
                RealmQuery<GenreRealm> query = realm.where(GenreRealm.class);
                // With no genre ids the query has no condition and matches every genre.
                for (int i = 0; i < genresId.length; i++) {
                    query.equalTo("id", genresId[i]);
                    if (i < genresId.length - 1)
                        query.or();
                }
                // Genres are attached to the unmanaged copy first, so copyToRealmOrUpdate replaces
                // the stored genre list as a whole.
                if (genresId.length > 0)
                    radioRealm.getGenres().addAll(query.findAll());
                // Сохраняем станцию
                realm.copyToRealmOrUpdate(radioRealm);
            }
            realm.commitTransaction();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            realm.cancelTransaction();
            return false;
        }
    }

    /**
     * Получить список избранных радиостанций
     *
     * @param realm - реалм
     * @return список радиостанций
     */
    @NonNull
    public static RealmResults<RadioRealm> getFavorites(@NonNull Realm realm) {
        // Unsorted, unlike getFavoritesAsync, which sorts by "sort".
        return queryFavorites(realm).findAll();
    }

    public static void getFavoritesAsync(@NonNull Realm realm, RealmChangeListener<RealmResults<RadioRealm>> signal) {
        ru.fenvalin.yoradio.data.RadioRepository.holdObserved(realm.where(RadioRealm.class).equalTo("favorite", true).findAllSortedAsync("sort")).addChangeListener(signal);
    }

    /**
     * Сохранить в избранное - радиостанцию
     *
     * @param realm     - реалм
     * @param radioId   - идентификатор радиостанции
     * @param isFavorit - флаг избранной радиостанции
     */
    public static void saveFavoriteAsync(@NonNull Realm realm, final long radioId, final boolean isFavorit, @NonNull Realm.Transaction.OnSuccess onSuccess) {
        // onSuccess is called even when no station has radioId, because a missing station is not
        // an error.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RadioRealm favorite = realm.where(RadioRealm.class).equalTo("id", radioId).findFirst();
                if (favorite != null && favorite.isValid()) {
                    favorite.setFavorite(isFavorit);
                }
            }
        }, onSuccess);
    }

    public static void importFavorites(@NonNull final List<Favorite> favorites) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // All flags are cleared first, so afterwards the favorites match the imported list
                // exactly. Ids with no stored station are skipped.
                RealmResults<RadioRealm> radios = queryFavorites(realm).findAll();
                for (RadioRealm radio : radios)
                    radio.setFavorite(false);
                for (Favorite favorite : favorites) {
                    final RadioRealm radio = realm.where(RadioRealm.class).equalTo("id", favorite.radioId).findFirst();
                    if (radio != null && radio.isValid()) {
                        radio.setFavorite(true);
                    }
                }
            }
        });
        // Closes the instance opened at the top of this method.
        realm.close();
    }

    @NonNull
    private static RealmQuery<RadioRealm> queryFavorites(@NonNull Realm realm) {
        // Only the flag is checked, so own stations can be favorites too.
        return realm.where(RadioRealm.class).equalTo("favorite", true);
    }
}
