package ru.fenvalin.yoradio.data;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.fenvalin.yoradio.data.model.Favorite;
import ru.fenvalin.yoradio.data.model.Genre;
import ru.fenvalin.yoradio.data.model.OwnStation;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.data.model.Playlist;
import ru.fenvalin.yoradio.data.model.Rating2;
import ru.fenvalin.yoradio.data.model.Station;
import ru.fenvalin.yoradio.locale.StationDetails;
import ru.fenvalin.yoradio.locale.StationInfo;

/**
 * Репозиторий станций, стран (Station) и локалей (Genre). Every station is an OwnStationRealm:
 * catalog ones have ids from 0 up, the user's own ones negative ids.
 */
public class RadioRepository {

    private RadioRepository() {
    }

    // Strong references so observed results are not garbage collected while their Realm is open.
    private static final ThreadLocal<List<RealmResults<?>>> observedResults = new ThreadLocal<List<RealmResults<?>>>() {
        @Override
        protected List<RealmResults<?>> initialValue() {
            return new ArrayList<>();
        }
    };

    public static <E extends RealmModel> RealmResults<E> holdObserved(@NonNull RealmResults<E> results) {
        List<RealmResults<?>> held = observedResults.get();
        Iterator<RealmResults<?>> it = held.iterator();
        while (it.hasNext()) {
            if (!it.next().isValid()) it.remove();
        }
        held.add(results);
        return results;
    }

    /**
     * Инициализация базы данных. Must run before any default instance is opened.
     */
    public static void init(@NonNull Context context) {
        Realm.init(context);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }

    // ///////////////////////////
    // Страны и локали
    // ///////////////////////////

    /**
     * Найти страну по коду
     *
     * @param code - ISO-код страны в нижнем регистре, например "ru"
     * @return найденная страна или null
     */
    @Nullable
    public static Station findCountryByCode(@NonNull Realm realm, String code) {
        return realm.where(Station.class).equalTo("name", code).findFirst();
    }

    @Nullable
    public static Station findCountry(@NonNull Realm realm, String code) {
        return findCountryByCode(realm, code);
    }

    @Nullable
    public static Station findCountryById(@NonNull Realm realm, long countryId) {
        return realm.where(Station.class).equalTo("id", countryId).findFirst();
    }

    @Nullable
    public static Station findStationById(@NonNull Realm realm, long countryId) {
        return findCountryById(realm, countryId);
    }

    @Nullable
    public static Station getStation(@NonNull Realm realm, long countryId) {
        return findCountryById(realm, countryId);
    }

    /**
     * Найти локаль по коду
     *
     * @param locale - код локали, например "en_US"
     * @return найденная локаль или null
     */
    @Nullable
    public static Genre findGenreByLocale(@NonNull Realm realm, String locale) {
        return realm.where(Genre.class).equalTo("name", locale).findFirst();
    }

    @Nullable
    public static Genre getGenre(@NonNull Realm realm, long localeId) {
        return realm.where(Genre.class).equalTo("id", localeId).findFirst();
    }

    // ///////////////////////////
    // Радиостанции
    // ///////////////////////////

    /**
     * Найти станцию по идентификатору
     *
     * @return найденная радиостанция (в том числе своя) или null
     */
    @Nullable
    public static OwnStationRealm findStation(@NonNull Realm realm, long radioId) {
        return realm.where(OwnStationRealm.class).equalTo("id", radioId).findFirst();
    }

    @Nullable
    public static OwnStationRealm findById(@NonNull Realm realm, long radioId) {
        return findStation(realm, radioId);
    }

    @Nullable
    public static OwnStationRealm findRadioById(@NonNull Realm realm, long radioId) {
        return findStation(realm, radioId);
    }

    @Nullable
    public static OwnStationRealm findOwnStation(@NonNull Realm realm, long radioId) {
        return findStation(realm, radioId);
    }

    @Nullable
    public static OwnStationRealm getRadio(@NonNull Realm realm, long radioId) {
        return findStation(realm, radioId);
    }

    /**
     * Получить опубликованные радиостанции по фильтрам
     *
     * @param countryId  - идентификатор страны (-1 - любая страна)
     * @param genreIds   - идентификаторы жанров (пусто или -1 первым - любой жанр)
     * @param searchName - часть названия станции без учёта регистра
     */
    @NonNull
    public static RealmResults<OwnStationRealm> getAll(@NonNull Realm realm, long countryId, long[] genreIds, String searchName) {
        RealmQuery<OwnStationRealm> query = realm.where(OwnStationRealm.class).equalTo("published", true);
        if (countryId != -1) {
            query.equalTo("countryId", countryId);
        }
        // The grouped OR matches a station that has at least one of the listed genres.
        if (genreIds.length > 0 && genreIds[0] != -1) {
            query.beginGroup();
            for (int i = 0; i < genreIds.length; i++) {
                query.equalTo("genres.id", genreIds[i]);
                if (i < genreIds.length - 1)
                    query.or();
            }
            query.endGroup();
        }
        if (!TextUtils.isEmpty(searchName)) {
            query.contains("lowerCaseName", searchName.toLowerCase());
        }
        return query.sort("sort").findAll();
    }

    // ///////////////////////////
    // Избранное
    // ///////////////////////////

    @NonNull
    public static RealmResults<OwnStationRealm> getFavorites(@NonNull Realm realm) {
        return queryFavorites(realm).findAll();
    }

    @NonNull
    public static RealmResults<OwnStationRealm> getFavoriteStations(@NonNull Realm realm) {
        return getFavorites(realm);
    }

    /**
     * The listener is told once the favorites are loaded and again after every change, until the
     * Realm is closed.
     */
    public static void observeFavorites(@NonNull Realm realm, @NonNull RealmChangeListener<RealmResults<OwnStationRealm>> listener) {
        holdObserved(queryFavorites(realm).findAllAsync()).addChangeListener(listener);
    }

    /**
     * Сохранить в избранное радиостанцию. onSuccess is called even when no station has radioId.
     */
    public static void setFavorite(@NonNull Realm realm, long radioId, boolean favorite, @Nullable Realm.Transaction.OnSuccess onSuccess) {
        realm.executeTransactionAsync(new SetRadioFavoriteTransaction(radioId, favorite), onSuccess, null);
    }

    /**
     * Favorites received from the cloud become the only ones. Synchronous, on its own instance.
     */
    public static void updateFavorites(@NonNull List<Favorite> favorites) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new SyncFavoritesTransaction(favorites));
        } finally {
            realm.close();
        }
    }

    @NonNull
    private static RealmQuery<OwnStationRealm> queryFavorites(@NonNull Realm realm) {
        return realm.where(OwnStationRealm.class).equalTo("favorite", true).sort("sort");
    }

    // ///////////////////////////
    // Свои радиостанции
    // ///////////////////////////

    public static void observeOwnStations(@NonNull Realm realm, @NonNull RealmChangeListener<RealmResults<OwnStationRealm>> listener) {
        holdObserved(realm.where(OwnStationRealm.class).lessThan("id", 0).sort("sort").findAllAsync()).addChangeListener(listener);
    }

    public static long nextOwnStationId(@NonNull Realm realm) {
        return MyRadioRepository.getNextFreeId(realm);
    }

    public static void addOwnStation(@NonNull Realm realm, @NonNull OwnStation station) {
        realm.executeTransactionAsync(new UpdateRadioTransaction(station), null, null);
    }

    public static void updateOwnStation(@NonNull Realm realm, long radioId, @NonNull String name, @NonNull String stream) {
        realm.executeTransactionAsync(new RenameRadioTransaction(radioId, name, stream), null, null);
    }

    public static void deleteOwnStations(@NonNull Realm realm, @NonNull Long[] radioIds) {
        realm.executeTransactionAsync(new DeleteRadiosTransaction(radioIds), null, null);
    }

    /**
     * Own stations received from the cloud replace the local ones. Synchronous, on its own instance.
     */
    public static void replaceOwnStations(@NonNull List<OwnStationRealm> stations) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new ReplaceRadiosTransaction(stations));
        } finally {
            realm.close();
        }
    }

    // ///////////////////////////
    // Каталог
    // ///////////////////////////

    /**
     * Заменить все локали
     */
    public static void saveLocales(@NonNull Realm realm, @NonNull List<Genre> locales) {
        realm.executeTransaction(new ReplaceGenresTransaction(locales));
    }

    /**
     * Заменить все страны и их названия на всех локалях
     */
    public static void saveCountries(@NonNull Realm realm, @NonNull final List<StationInfo> countries) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(Playlist.class);
                realm.delete(Station.class);
                for (StationInfo info : countries) {
                    Station country = realm.createObject(Station.class, info.getId());
                    country.realmSet$name(info.getTitle());
                    for (Map.Entry<Long, String> name : info.getLabels().entrySet()) {
                        Playlist label = realm.createObject(Playlist.class);
                        label.realmSet$title(name.getValue());
                        label.realmSet$country(country);
                        label.realmSet$locale(realm.where(Genre.class).equalTo("id", name.getKey()).findFirst());
                    }
                }
            }
        });
    }

    /**
     * Удалить публичные радиостанции страны, кроме избранных
     */
    public static void deleteCountryStations(@NonNull Realm realm, final long countryId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(OwnStationRealm.class)
                        .greaterThanOrEqualTo("id", 0)
                        .equalTo("countryId", countryId)
                        .equalTo("favorite", false)
                        .findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * Сохранить радиостанции страны. A station kept as a favorite is updated and stays one.
     */
    public static void saveCountryStations(@NonNull Realm realm, @NonNull final List<StationDetails> stations, final long countryId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (StationDetails details : stations) {
                    OwnStationRealm station = new OwnStationRealm();
                    station.realmSet$id(details.getId());
                    station.updateName(details.getName());
                    station.realmSet$description(details.getDescription());
                    station.realmSet$stream(details.getStream());
                    station.realmSet$streamLow(details.getStreamLo());
                    station.realmSet$streamHigh(details.getStreamHi());
                    station.realmSet$imageUrl(details.getLogo());
                    station.realmSet$published(details.isPublished());
                    station.realmSet$sort(details.getSort());
                    station.realmSet$countryId(countryId);
                    OwnStationRealm stored = findStation(realm, details.getId());
                    station.realmSet$favorite(stored != null && stored.isFavorite());
                    RealmList<Rating2> genres = station.getRatings();
                    if (details.getTagIds() != null) {
                        for (Long genreId : details.getTagIds()) {
                            Rating2 genre = realm.where(Rating2.class).equalTo("id", genreId).findFirst();
                            if (genre != null) {
                                genres.add(genre);
                            }
                        }
                    }
                    realm.copyToRealmOrUpdate(station);
                }
            }
        });
    }

    /**
     * Adds the "all countries" entry, country -1 with an empty name in every locale, when it is
     * missing. Like RealmHelper.refreshGenres, locales added later get no entry from here.
     */
    public static void refreshCatalog(@NonNull Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (findCountryById(realm, -1) == null) {
                    Station all = realm.createObject(Station.class, -1L);
                    for (Genre locale : realm.where(Genre.class).findAll()) {
                        Playlist label = realm.createObject(Playlist.class);
                        label.realmSet$title("");
                        label.realmSet$country(all);
                        label.realmSet$locale(locale);
                    }
                }
            }
        });
    }
}
