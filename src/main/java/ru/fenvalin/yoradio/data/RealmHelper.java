package ru.fenvalin.yoradio.data;

import io.realm.F;
import io.realm.M;
import io.realm.P;
import io.realm.T;

import java.util.List;

import ru.fenvalin.yoradio.data.model.GenreLabel;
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
    public static T<GenreLabel> queryStationsByGenres(final F db, final long[] genreIds, final long localeId) {
        // The locale condition stays outside the genre group. Inside the group a separator call
        // goes between genre conditions but not after the last. For genreIds {3, 7} this gives:
        // genre 3, separator, genre 7. An empty array leaves the group with no conditions.
        P query = db.d(GenreLabel.class);
        query.a("locale.id", Long.valueOf(localeId));
        query.a();
        for (int i = 0; i < genreIds.length; i++) {
            query.a("genre.id", Long.valueOf(genreIds[i]));
            if (i != genreIds.length - 1) {
                query.g();
            }
        }
        query.c();
        return query.a("name");
    }

    /**
     * Удаляет жанры
     */
    public static void deleteGenres(final F db, final Long ... genreIds) {
        // Both deletions for every id happen in one transaction. A missing Rating2 row is skipped,
        // but the GenreLabel rows for that genre.id are still deleted.
        db.a(new F.b() {
            @Override
            public void a(F realm) {
                for (Long id: genreIds) {
                    // удаляем жанры
                    P query = realm.d(Rating2.class);
                    query.a("id", id);
                    Rating2 item = (Rating2) query.f();
                    if (item != null && M.a(item)) {
                        item.u();
                    }
                    // удаляем все записи для жанров
                    query = realm.d(GenreLabel.class);
                    query.a("genre.id", id);
                    query.d().b();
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
    public static void saveLocaleGenres(final F db, final List<StationLabels> labels) {
        db.a(new F.b() {
            @Override
            public void a(F realm) {
                for (StationLabels stationLabels : labels) {
                    Rating2 genreRef = new Rating2();
                    genreRef.a(stationLabels.getKey());
                    // genreRef is replaced by the object returned from the store call, and that
                    // returned object is the one every label below links to.
                    genreRef = realm.c(genreRef);
                    for (Long key : stationLabels.getLabels().keySet()) {
                        GenreLabel label = realm.a(GenreLabel.class);
                        label.a((String) stationLabels.getLabels().get(key));
                        label.a(genreRef);
                        P query = realm.d(Genre.class);
                        query.a("id", key);
                        label.a((Genre) query.f());
                    }
                }
            }
        });
    }

    /**
     * Добавляет в БД "локаль-по умолчанию" для возможности фильтровать жанры без учета выбранного языка.
     */
    public static void insertDefaultLocale(final F db) {
        db.a(new F.b() {
            @Override
            public void a(F realm) {
                // Id -1 marks the default entry. The null check means labels are added only on the
                // first call. Genres added later get no default label from this method.
                P query = realm.d(Rating2.class);
                query.a("id", Integer.valueOf(-1));
                Rating2 genreRef = (Rating2) query.f();
                if (genreRef == null) {
                    T genres = realm.d(Genre.class).d();

                    genreRef = new Rating2();
                    genreRef.a(-1L);
                    genreRef = realm.c(genreRef);

                    for (Object object : genres) {
                        Genre genre = (Genre) object;
                        GenreLabel label = realm.a(GenreLabel.class);
                        // Default labels have an empty name; they exist only to link each genre to
                        // the -1 entry.
                        label.a("");
                        label.a(genre);
                        label.a(genreRef);
                    }
                }
            }
        });
    }

}
