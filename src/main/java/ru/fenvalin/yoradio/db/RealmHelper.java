/*
 * Sets up the app's Realm database with a schema version and a chained migration, and offers
 * static query and write helpers over locales, countries, genres and radio stations. initialize
 * must run first, because the other helpers either open the default instance or take a Realm the
 * caller opened from it. The caller owns that Realm and its objects, except in the Context
 * overload of getLocale, which opens and closes its own. Station queries build their filters from
 * optional country, genre and text arguments, where -1 means no filter. User-added stations sit in
 * the same table as catalogue ones but carry negative ids.
 */
package ru.fenvalin.yoradio.db;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.util.Date;
import java.util.List;

import ru.fenvalin.yoradio.db.model.CountryNameRealm;
import ru.fenvalin.yoradio.db.model.CountryRealm;
import ru.fenvalin.yoradio.db.model.GenreNameRealm;
import ru.fenvalin.yoradio.db.model.GenreRealm;
import ru.fenvalin.yoradio.db.model.LocaleRealm;
import ru.fenvalin.yoradio.db.model.RadioRealm;

import timber.log.Timber;

///
//      В этом классе помощники для работы с realm
///

public class RealmHelper {
    // ------------------------------------------------------------------------
    // версия 1.2.1 ========================================================
    // ------------------------------------------------------------------------
    private static final long VERSION_121 = 0;

    // ------------------------------------------------------------------------
    // версия 1.3.0 ========================================================
    // ------------------------------------------------------------------------
    private static final long VERSION_130 = 1;

    // ------------------------------------------------------------------------
    // версия 1.4.0 ========================================================
    // ------------------------------------------------------------------------
    private static final long VERSION_140 = 2;

    // ------------------------------------------------------------------------
    // версия 1.4.3 ========================================================
    // ------------------------------------------------------------------------
    private static final long VERSION_143 = 3;

    // ------------------------------------------------------------------------
    // версия 1.4.4 ========================================================
    // ------------------------------------------------------------------------
    private static final long VERSION_144 = 4;

    // ------------------------------------------------------------------------
    // версия 1.7.0 ========================================================
    // ------------------------------------------------------------------------
    private static final long VERSION_170 = 5;

    // ------------------------------------------------------------------------
    // версия 1.8.1 ========================================================
    // ------------------------------------------------------------------------
    private static final long VERSION_181 = 6;

    // Текущая версия БД
    private static final long CURRENT_VERSION = VERSION_181;

    /**
     * Realm.init has to run before the builder. Setting the default configuration makes every
     * later getDefaultInstance open the file at schema version 6 (CURRENT_VERSION), which runs
     * Migration when the stored version is lower.
     */
    public static void initialize(@NonNull Context context) {
        Realm.init(context);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(CURRENT_VERSION)
                .migration(new Migration())
                .build()
        ;
        Realm.setDefaultConfiguration(config);
    }

    @NonNull
    public static Realm getRealm() {
        // Realm instances are reference-counted, so every call here needs a matching close by the
        // caller.
        return Realm.getDefaultInstance();
    }

    // ///////////////////////////
    // Работа с локалями
    // ///////////////////////////
    @Deprecated
    @Nullable
    public static LocaleRealm getLocale(Context context, long idLocale) {
        // This overload opens its own instance and closes it in finally, so the found row is
        // detached with copyFromRealm before returning. A managed object would be unusable once
        // the instance closes.
        Realm realm = Realm.getDefaultInstance();
        try {
            LocaleRealm locale = realm.where(LocaleRealm.class).equalTo("id",
                    idLocale).findFirst();
            return locale != null ? realm.copyFromRealm(locale) : null;
        } finally {
            realm.close();
        }
    }

    @Deprecated
    @Nullable
    public static LocaleRealm getLocale(Realm realm, long idLocale) {
        // This returns a managed object that stays valid only while the caller's Realm is open. It
        // is null when no locale has this id.
        return realm.where(LocaleRealm.class).equalTo("id", idLocale).findFirst();
    }

    @Deprecated
    @Nullable
    public static LocaleRealm getLocale(Realm realm, String localeCode) {
        return realm.where(LocaleRealm.class).equalTo("locale", localeCode).findFirst();
    }

    @Deprecated
    public static long getLocaleId(Realm realm, String currentLocale, String mainLocale) {
        // The current locale code is tried first, then the main one. For example, if the current
        // code is absent but the main code exists, the main locale's id is returned. The method
        // returns -1 when neither code matches.
        LocaleRealm localeRealm = getLocale(realm, currentLocale);
        if (localeRealm == null) {
            localeRealm = getLocale(realm, mainLocale);
        }
        if (localeRealm != null) {
            return localeRealm.getId();
        }
        return -1;
    }

    // ///////////////////////////
    // Работа со странами
    // ///////////////////////////
    @Deprecated
    public static CountryRealm getCountry(Realm realm, long id) {
        // This returns a managed object or null, tied to the lifetime of the passed Realm.
        return realm.where(CountryRealm.class).equalTo("id", id).findFirst();
    }

    @Deprecated
    public static CountryRealm getCountry(Realm realm, String iso) {
        // The iso field is an exact equalTo match, so the code must agree in case with the stored
        // value.
        return realm.where(CountryRealm.class).equalTo("iso", iso).findFirst();
    }

    @Deprecated
    public static RealmResults<CountryNameRealm> getCountryNamesForLocale(Realm realm,
                                                                          long idLocale) {
        // Names are matched through the locale link and returned unsorted, one per country that
        // has a translation in that locale.
        return realm.where(CountryNameRealm.class).equalTo("locale.id", idLocale).findAll();
    }

    @Deprecated
    public static CountryNameRealm getLocalizedCountryById(Realm realm, long idCountry,
                                                           long idLocale) {
        // Both conditions must hold, so the result is the name of one country in one locale. It is
        // null when that pair has no translation.
        return realm.where(CountryNameRealm.class)
                .equalTo("country.id", idCountry).equalTo("locale.id", idLocale).findFirst();
    }

    @Deprecated
    public static long getCountryId(Realm realm, String currentCountry, String mainCountry) {
        // This uses the same fallback as getLocaleId, keyed on the ISO code. The -1 it returns on
        // failure is the value getRadio and getFavoriteRadio read as any country.
        CountryRealm countryRealm = getCountry(realm, currentCountry);
        if (countryRealm == null) {
            countryRealm = getCountry(realm, mainCountry);
        }
        if (countryRealm != null) {
            return countryRealm.getId();
        }
        return -1;
    }

    // ///////////////////////////
    // Работа с жанрами
    // ///////////////////////////
    @Deprecated
    public static GenreRealm getGenreById(Realm realm, long id) {
        return realm.where(GenreRealm.class).equalTo("id", id).findFirst();
    }

    @Deprecated
    public static RealmResults<GenreNameRealm> getGenreNames(Realm realm, long idLocale) {
        // This returns the unsorted genre names for one locale, matched through the locale link.
        return realm.where(GenreNameRealm.class).equalTo("locale.id", idLocale).findAll();
    }

    @Deprecated
    public static GenreNameRealm getLocalizedGenreById(Realm realm, long idGenre, LocaleRealm locale) {
        // A null locale becomes id -1 rather than throwing, so the query still runs and matches
        // only a name whose locale id is -1.
        long idLocale;
        if (locale != null) {
            idLocale = locale.getId();
        } else {
            idLocale = -1;
        }
        return realm.where(GenreNameRealm.class).equalTo("genre.id", idGenre)
                .equalTo("locale.id", idLocale).findFirst();
    }

    @Deprecated
    public static String getLocalizedGenresConcat(Realm realm, long[] genresId, long idLocale) {
        // The genre ids are joined by or inside one group, so the filter reads locale AND (genre
        // OR genre ...). For example, ids {3, 7} give locale.id = L AND (genre.id = 3 OR genre.id
        // = 7).
        RealmQuery<GenreNameRealm> query = realm.where(GenreNameRealm.class)
                .equalTo("locale.id", idLocale);
        query.beginGroup();
        for (int i = 0; i < genresId.length; i++) {
            query.equalTo("genre.id", genresId[i]);
            if (i != genresId.length - 1) {
                query.or();
            }
        }
        query.endGroup();
        // Sorting by name makes the joined text alphabetical, whatever the order of genresId.
        RealmResults<GenreNameRealm> genres = query.findAllSorted("name");
        StringBuilder concat = new StringBuilder();
        if (genres != null) {
            int i = 0;
            // i counts every result, including those with empty names, so the separator depends on
            // position in the result list. For example, names Jazz and Rock give "Jazz, Rock",
            // with no separator after the last name.
            for (GenreNameRealm genre : genres) {
                String genreName = genre.getName();
                if (!TextUtils.isEmpty(genreName)) {
                    concat.append(genreName);
                    if (i != genres.size() - 1) {
                        concat.append(", ");
                    }
                }
                i++;
            }
        }
        return concat.toString();
    }

    // ///////////////////////////
    // Работа с радио
    // ///////////////////////////
    @Deprecated
    public static RealmResults<RadioRealm> getPublicRadio(Realm realm, long idCountry,
                                                          long[] genresId, String text) {
        // Public here means non-negative ids, which leaves out stations the user added.
        return getRadio(realm, idCountry, genresId, text, true);
    }

    /**
     * Все радиостанции
     * вместе с радио, добавленным пользователем
     */
    @Deprecated
    public static RealmResults<RadioRealm> getAllRadio(Realm realm, long idCountry,
                                                       long[] genresId, String text) {
        return getRadio(realm, idCountry, genresId, text, false);
    }

    @Deprecated
    private static RealmResults<RadioRealm> getRadio(Realm realm, long idCountry, long[] genresId,
                                                     String text, boolean isPublicOnly) {
        // Every station query starts from published rows, and each later filter narrows it further
        // with AND.
        RealmQuery<RadioRealm> query = realm.where(RadioRealm.class)
                .equalTo("published", true);
        if (isPublicOnly) {
            // addMyRadio gives user stations negative ids, so id >= 0 keeps catalogue stations
            // only.
            query.greaterThanOrEqualTo("id", 0);
        }

        // Поиск по стране: только нужно радио
        if (idCountry != -1) {
            // -1 is the any-country value, the same one getCountryId returns when neither ISO code
            // exists.
            query.equalTo("countryId", idCountry);
        }

        // Если заданы жанры, то ищем по любому из них
        if (genresId.length > 0 && genresId[0] != -1) {
            // Genre filtering is skipped when the array is empty or its first element is -1, so
            // {-1} means all genres. Otherwise a station passes if any linked genre matches; for
            // example, {2, 5} keeps stations in genre 2 or genre 5.
            query.beginGroup();
            for (int i = 0; i < genresId.length; i++) {
                query.equalTo("genres.id", genresId[i]);
                if (i < genresId.length - 1)
                    query.or();
            }
            query.endGroup();
        }

        // Если имеется текст, то его нужно добавить
        if (!TextUtils.isEmpty(text)) {
            // Lowercasing the search text and comparing it against the stored lowerCaseName gives
            // a case-insensitive substring match. For example, "Rock" finds a station whose
            // lowerCaseName contains "rock".
            query.contains("lowerCaseName", text.toLowerCase());
        }

        // Results are ordered by sort, which addMyRadio sets to the absolute value of the id for
        // user stations.
        return query.findAllSorted("sort");
    }

    /**
     * Получить список только избранных станций
     * Может вернуть информацию об избранном радио,
     * в том числе не привязанном к стране
     */
    @Deprecated
    public static RealmResults<RadioRealm> getFavoriteRadio(Realm realm) {
        // There is no published or country filter here, so unpublished favourites and favourites
        // without a country are included.
        return realm.where(RadioRealm.class).equalTo("favorite", true).findAll();
    }

    public static RealmResults<RadioRealm> getFavoriteRadio(Realm realm, long idCountry,
                                                            long[] genresId, String text) {
        // This is the same filter chain as getRadio with favorite added. It has no id sign check,
        // so both catalogue and user favourites pass.
        RealmQuery<RadioRealm> query = realm.where(RadioRealm.class)
                .equalTo("published", true)
                .equalTo("favorite", true);

        //Если задана страна, то поиск только по стране
        if (idCountry != -1) {
            query.equalTo("countryId", idCountry);
        }

        //Если жанр не задан (-1) - ищем по всем
        if (genresId.length > 0 && genresId[0] != -1) {
            // The genre rule matches getRadio: {-1} or an empty array leaves genres unfiltered,
            // and otherwise any one match is enough.
            query.beginGroup();
            for (int i = 0; i < genresId.length; i++) {
                query.equalTo("genres.id", genresId[i]);
                if (i < genresId.length - 1)
                    query.or();
            }
            query.endGroup();
        }
        if (!TextUtils.isEmpty(text)) {
            query.contains("lowerCaseName", text.toLowerCase());
        }
        return query.findAllSorted("sort");
    }

    /**
     * Записать значение в объект
     * Избранное или нет
     */
    @Deprecated
    public static void setFavorite(Realm instance, final RadioRealm radioRealm, final
    boolean favorite) {
        // Теперь записать в избранное
        instance.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // radioRealm must be managed by this same instance, because a managed object may
                // only change inside a write transaction of its own Realm.
                radioRealm.setFavorite(favorite);
            }
        });
    }

    /**
     * Записать значение в объект
     * Избранное или нет
     */
    @Deprecated
    public static void setFavorite(Realm instance, long id, final boolean favorite) {
        final RadioRealm radioRealm = instance.where(RadioRealm.class).equalTo("id", id)
                .findFirst();
        // An unknown id is ignored, and no transaction is opened.
        if (radioRealm == null) return;

        // Теперь записать в избранное
        instance.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                radioRealm.setFavorite(favorite);
            }
        });
    }

    /**
     * Получить все пользовательские радиостанции
     */
    @Deprecated
    public static RealmResults<RadioRealm> geMyRadio(Realm realm) {
        // Negative ids are the ones addMyRadio assigns, so this lists user stations in their sort
        // order.
        return realm.where(RadioRealm.class).lessThan("id", 0).findAllSorted("sort");
    }

    /**
     * Выполняет пустую транзакцию, станции не удаляются
     */
    @Deprecated
    public static void deleteMyRadio(Realm instance, final List<RadioRealm> radio) {
        instance.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
            }
        });
    }

    /**
     * Получить пользовательскую радиостанцию по id
     */
    @Deprecated
    public static RadioRealm getMyRadio(Realm realm, long id) {
        // The id's sign is not checked, so a catalogue id returns that catalogue station as well.
        return realm.where(RadioRealm.class).equalTo("id", id).findFirst();
    }

    /**
     * Изменить радиостанцию после редактирования
     */
    @Deprecated
    public static void editMyRadio(Realm realm, final long id, final String title, final String
            url) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The row is looked up inside the transaction, so a row that is missing by then is
                // skipped. Only name and streamNorm change.
                RadioRealm realmRadio = realm.where(RadioRealm.class).equalTo("id", id)
                        .findFirst();
                if (realmRadio != null) {
                    realmRadio.setName(title);
                    realmRadio.setStreamNorm(url);
                }
            }
        });
    }

    /**
     * Добавить радиостанцию пользователя
     */
    @Deprecated
    public static void addMyRadio(Realm realm, final String title, final String url,
                                  final String description) {
        // Получить минимальное значение id
        // среди всех пользовательских станций
        RealmResults<RadioRealm> uRadio = realm.where(RadioRealm.class).lessThan("id", 0)
                .findAll();
        // New ids count downward. For example, with user stations -1 and -3 present, min is -3 and
        // the new id is -4; with none present, the id starts at -1. The id is computed from the
        // caller's instance before the transaction opens.
        final long nextId;
        if (uRadio.size() > 0)
            nextId = uRadio.min("id").longValue() - 1;
        else nextId = -1;

        // Транзакция...
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // createObject uses nextId as the primary key, so it fails if that id already
                // exists. sort becomes the absolute value, so id -4 sorts as 4, after earlier user
                // stations.
                RadioRealm newRadio = realm.createObject(RadioRealm.class, nextId);
                newRadio.setSort((int) Math.abs(nextId));
                newRadio.setName(title);
                newRadio.setStreamNorm(url);
                // The station is marked published so it passes the published filter in getRadio
                // and getFavoriteRadio.
                newRadio.setPublished(true);

                newRadio.setDescription(description);

            }
        });
    }


    @Deprecated
    public static RadioRealm getRadio(Realm realm, long id) {
        // This is the same id query as getMyRadio. isExistRadio relies on it returning null for an
        // unknown id.
        return realm.where(RadioRealm.class).equalTo("id", id).findFirst();
    }

    public static boolean isExistRadio(Realm realm, long id) {
        // Existence checks reuse the id lookups and only compare the result with null.
        return getRadio(realm, id) != null;
    }

    public static boolean isExistCountry(Realm realm, long id) {
        return getCountry(realm, id) != null;
    }

    /**
     * Each block checks oldVersion against one version and then raises it by one, so the blocks
     * chain. For example, a file at version 2 runs the blocks for versions 2, 3, 4 and 5 in that
     * order. The blocks must stay in ascending version order for this chaining to work.
     */
    private static class Migration implements RealmMigration {
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            Timber.d("Миграция БД с версии %d на версию %d", oldVersion, newVersion);
            RealmSchema schema = realm.getSchema();

            //                  ------------------------------
            //                  Обработка для версии 1.3.0
            //                  ------------------------------
            if (oldVersion == VERSION_121) {
                // Files at version 0 get five RadioRealm text fields made nullable, so existing
                // and new rows may hold null in them.
                schema.get("RadioRealm").setNullable("description", true)
                        .setNullable("logo", true)
                        .setNullable("streamLow", true)
                        .setNullable("streamNorm", true)
                        .setNullable("streamHigh", true);
                oldVersion++;
            }
            //                  ------------------------------
            //                  Обработка для версии 1.4.0
            //                  ------------------------------
            if (oldVersion == VERSION_130) {
                // The fields are added and then transform runs on every existing station, setting
                // the timestamp to the migration time and the removed flag to false.
                schema.get("RadioRealm").addField("favoriteEditTimestamp", long.class)
                        .addField("favoriteRemoved", boolean.class)
                        .transform( // с объектом радио
                                new RealmObjectSchema.Function() { // записать изменения во вновь
                                    // созданные поля
                                    @Override
                                    public void apply(DynamicRealmObject obj) {
                                        obj.setLong("favoriteEditTimestamp", System
                                                .currentTimeMillis());
                                        obj.setBoolean("favoriteRemoved", false);
                                    }
                                });
                oldVersion++;
            }
            //                  ------------------------------
            //                  Обработка для версии 1.4.3
            //                  ------------------------------
            if (oldVersion == VERSION_140) {
                // This step drops those two fields again and indexes countryId and favorite, which
                // are fields the station queries filter on with equalTo.
                schema.get("RadioRealm")
                        .removeField("favoriteEditTimestamp")
                        .removeField("favoriteRemoved")
                        .addIndex("countryId")
                        .addIndex("favorite");
                oldVersion++;
            }
            //                  ------------------------------
            //                  Обработка для версии 1.4.4
            //                  ------------------------------
            if (oldVersion == VERSION_143) {
                // BookmarkRealm is created with name and created both marked REQUIRED, so neither
                // can hold null.
                schema.create("BookmarkRealm")
                        .addField("name", String.class, FieldAttribute.REQUIRED)
                        .addField("created", Date.class, FieldAttribute.REQUIRED);
                oldVersion++;
            }
            //                  ------------------------------
            //                  Обработка для версии 1.7.0
            //                  ------------------------------
            if (oldVersion == VERSION_144) {
                // created is replaced by an Integer key filled from each bookmark name's String
                // hashCode; for example, a name "a" gets 97. addPrimaryKey runs only after
                // transform, because every key must be filled before uniqueness is enforced.
                schema.get("BookmarkRealm")
                        .removeField("created")
                        .addField("key", Integer.class)
                        .transform(
                                new RealmObjectSchema.Function() {
                                    @Override
                                    public void apply(DynamicRealmObject obj) {
                                        obj.setInt("key", obj.getString("name").hashCode());
                                    }
                                }
                        );
                schema.get("BookmarkRealm").addPrimaryKey("key");
                oldVersion++;
            }
            //                  ------------------------------
            //                  Обработка для версии 1.8.1
            //                  ------------------------------
            if (oldVersion == VERSION_170) {
                // The last step drops logo from RadioRealm. As the final step, it needs no
                // oldVersion increment to reach CURRENT_VERSION.
                schema.get("RadioRealm").removeField("logo");
            }
        }
    }
}
