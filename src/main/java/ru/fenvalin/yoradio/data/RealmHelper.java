package ru.fenvalin.yoradio.data;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

import ru.fenvalin.yoradio.data.model.Bookmark;
import ru.fenvalin.yoradio.data.model.Genre;
import ru.fenvalin.yoradio.data.model.Rating2;
import ru.fenvalin.yoradio.locale.StationLabels;

/**
 * Здесь находится различная логика по взаимодействию с Realm.
 *
 */
public class RealmHelper {

    /**
     * Ищет записи для заданной локали, соответствующие любому из переданных жанров (условия по жанрам
     * объединяются через OR).
     *
     * @param db БД
     * @param genreIds Идентификаторы жанров, которые нужно учитывать
     * @param localeId Идентификатор локали.
     * @return Записи, найденные в БД, соотвествующие заданным условиям, отсортированные по имени.
     */
    public static RealmResults<Bookmark> queryStationsByGenres(final Realm db, final long[] genreIds, final long localeId) {
        // The locale condition stays outside the genre group. Inside the group a separator call
        // goes between genre conditions but not after the last. For genreIds {3, 7} this gives:
        // genre 3, separator, genre 7. An empty array leaves the group with no conditions.
        RealmQuery<Bookmark> query = db.where(Bookmark.class);
        query.equalTo("locale.id", Long.valueOf(localeId));
        query.beginGroup();
        for (int i = 0; i < genreIds.length; i++) {
            query.equalTo("genre.id", Long.valueOf(genreIds[i]));
            if (i != genreIds.length - 1) {
                query.or();
            }
        }
        query.endGroup();
        return query.sort("name").findAll();
    }

    /**
     * Удаляет жанры
     */
    public static void deleteGenres(final Realm db, final Long ... genreIds) {
        // Both deletions for every id happen in one transaction. A missing Rating2 row is skipped,
        // but the Bookmark (genre name) rows for that genre.id are still deleted.
        db.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Long id: genreIds) {
                    // удаляем все записи для жанров
                    RealmQuery query = realm.where(Bookmark.class);
                    query.equalTo("genre.id", id);
                    query.findAll().deleteAllFromRealm();
                    // удаляем жанры
                    query = realm.where(Rating2.class);
                    query.equalTo("id", id);
                    Rating2 item = (Rating2) query.findFirst();
                    if (item != null && RealmObject.isValid(item)) {
                        item.deleteFromRealm();
                    }
                }
            }
        });
    }

    /**
     * Сохраняет переводы локалей для жанров радиостанций в БД.
     *
     * @param db Realm БД
     * @param labels Словарь соответствия переводов и идентификатора жанров.
     */
    public static void saveLocaleGenres(final Realm db, final List<StationLabels> labels) {
        db.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (StationLabels stationLabels : labels) {
                    Rating2 genreRef = new Rating2();
                    genreRef.realmSet$id(stationLabels.getKey());
                    // genreRef is replaced by the object returned from the store call, and that
                    // returned object is the one every label below links to.
                    genreRef = realm.copyToRealmOrUpdate(genreRef);
                    // The genre's earlier names give way to the new ones.
                    realm.where(Bookmark.class).equalTo("genre.id", stationLabels.getKey()).findAll().deleteAllFromRealm();
                    for (Long key : stationLabels.getLabels().keySet()) {
                        Bookmark label = realm.createObject(Bookmark.class);
                        label.realmSet$name(stationLabels.getLabels().get(key));
                        label.realmSet$genre(genreRef);
                        RealmQuery query = realm.where(Genre.class);
                        query.equalTo("id", key);
                        label.realmSet$locale((Genre) query.findFirst());
                    }
                }
            }
        });
    }

    /**
     * Добавляет в БД "локаль-по умолчанию" для возможности фильтровать жанры без учета выбранного языка.
     */
    public static void refreshGenres(final Realm db) {
        db.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Id -1 marks the default entry. The null check means labels are added only on the
                // first call. Genres added later get no default label from this method.
                RealmQuery query = realm.where(Rating2.class);
                query.equalTo("id", Integer.valueOf(-1));
                Rating2 genreRef = (Rating2) query.findFirst();
                if (genreRef == null) {
                    RealmResults genres = realm.where(Genre.class).findAll();

                    genreRef = new Rating2();
                    genreRef.realmSet$id(-1L);
                    genreRef = realm.copyToRealmOrUpdate(genreRef);

                    for (Object object : genres) {
                        Genre genre = (Genre) object;
                        Bookmark label = realm.createObject(Bookmark.class);
                        // Default labels have an empty name; they exist only to link each genre to
                        // the -1 entry.
                        label.realmSet$name("");
                        label.realmSet$locale(genre);
                        label.realmSet$genre(genreRef);
                    }
                }
            }
        });
    }

}
