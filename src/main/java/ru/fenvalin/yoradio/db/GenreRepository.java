/*
 * Static Realm reads and writes for genres and their per-locale names, all on the caller's Realm,
 * with each write in its own transaction. Lookups return live results or null. importGenre upserts
 * genres from JSON, and deleteGenres removes genres together with their names. createFakeAllGenres
 * adds a placeholder genre with id -1 only once. Name rows find their locale by id, so locale rows
 * should be stored beforehand.
 */
package ru.fenvalin.yoradio.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

import ru.fenvalin.yoradio.db.model.GenreNameRealm;
import ru.fenvalin.yoradio.db.model.GenreRealm;
import ru.fenvalin.yoradio.db.model.LocaleRealm;
import ru.fenvalin.yoradio.json.GenreJsonModel;

public class GenreRepository {

    private GenreRepository() {
    }

    @Nullable
    public static GenreRealm getById(@NonNull Realm realm, long id) {
        return realm.where(GenreRealm.class).equalTo("id", id).findFirst();
    }

    @NonNull
    public static RealmResults<GenreRealm> getAll(@NonNull Realm realm) {
        return realm.where(GenreRealm.class).findAll();
    }

    @NonNull
    public static RealmResults<GenreNameRealm> getLocalizedGenreByLocale(@NonNull Realm realm, long localeId) {
        return realm.where(GenreNameRealm.class).equalTo("locale.id", localeId).findAll();
    }

    @Nullable
    public static GenreNameRealm getLocalizedGenreById(@NonNull Realm realm, long genreId, long localeId) {
        return realm.where(GenreNameRealm.class).equalTo("genre.id", genreId).equalTo("locale.id", localeId).findFirst();
    }

    @NonNull
    public static RealmResults<GenreNameRealm> getLocalizedGenreByIds(@NonNull Realm realm, long[] genreIds, long localeId) {
        // The query is used as a builder: the calls below add conditions to this same query
        // object.
        RealmQuery query = realm.where(GenreNameRealm.class).equalTo("locale.id", localeId);
        // The group wraps the ORs so the locale condition applies to all of them. For ids {3, 7}
        // and locale 2 the query becomes locale.id == 2 AND (genre.id == 3 OR genre.id == 7).
        query.beginGroup();
        for (int i = 0; i < genreIds.length; i++) {
            query.equalTo("genre.id", genreIds[i]);
            // No or() follows the last id, because the group would then end on a dangling
            // operator.
            if (i != genreIds.length - 1) {
                query.or();
            }
        }
        query.endGroup();
        // Results come back ordered by the localized name.
        return query.findAllSorted("name");
    }

    public static void deleteGenres(@NonNull Realm realm, @NonNull Long... ids) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Long genreId : ids) {
                    // Name rows are removed first, while the genre row is still present. Each id
                    // is handled on its own, and an id with no stored genre only loses its name
                    // rows.
                    realm.where(GenreNameRealm.class).equalTo("genre.id", genreId).findAll().deleteAllFromRealm();
                    GenreRealm genre = realm.where(GenreRealm.class).equalTo("id", genreId).findFirst();
                    if ((genre != null) && (genre.isValid())) {
                        genre.deleteFromRealm();
                    }
                }
            }
        });
    }

    /**
     * Unlike importCountry, no genre is deleted first. Genres are upserted by id, and a genre's
     * earlier name rows give way to one new row for every locale entry.
     */
    public static void importGenre(@NonNull Realm realm, @NonNull List<GenreJsonModel> jsons) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                GenreRealm genre;
                for (GenreJsonModel genreJson : jsons) {
                    genre = new GenreRealm();
                    genre.setId(genreJson.getId());
                    // copyToRealmOrUpdate inserts or overwrites by primary key and returns the
                    // managed object. The name rows below must link to that returned object, not
                    // to the unmanaged one built above.
                    genre = realm.copyToRealmOrUpdate(genre);
                    realm.where(GenreNameRealm.class).equalTo("genre.id", genreJson.getId()).findAll().deleteAllFromRealm();
                    for (Long localeId : genreJson.getNames().keySet()) {
                        GenreNameRealm genreName = realm.createObject(GenreNameRealm.class);
                        genreName.setName(genreJson.getNames().get(localeId));
                        genreName.setGenre(genre);
                        // A locale id with no stored locale gives null, and the name row is then
                        // left without a locale.
                        genreName.setLocale(realm.where(LocaleRealm.class).equalTo("id", localeId).findFirst());
                    }
                }
            }
        });
    }

    public static void createFakeAllGenres(@NonNull Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The guard makes repeated calls add the placeholder once. It gets name rows only
                // for the locales stored at that first call.
                if (realm.where(GenreRealm.class).equalTo("id", -1).findFirst() == null) {
                    final RealmResults<LocaleRealm> locales = realm.where(LocaleRealm.class).findAll();
                    GenreRealm genre = new GenreRealm();
                    genre.setId(-1L);
                    // Takes the same upsert path as importGenre and returns the managed genre that
                    // the name rows link to.
                    genre = realm.copyToRealmOrUpdate(genre);
                    for (LocaleRealm localeRealm : locales) {
                        GenreNameRealm genreName = realm.createObject(GenreNameRealm.class);
                        genreName.setName("");
                        genreName.setLocale(localeRealm);
                        genreName.setGenre(genre);
                    }
                }
            }
        });
    }
}
