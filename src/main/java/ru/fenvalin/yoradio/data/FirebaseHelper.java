package ru.fenvalin.yoradio.data;

import com.google.firebase.database.v;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.bookmarks.Bookmark;
import ru.fenvalin.yoradio.bookmarks.BookmarkRepository;
import ru.fenvalin.yoradio.data.model.Favorite;
import ru.fenvalin.yoradio.data.model.OwnStation;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.events.BookmarksEvent;
import ru.fenvalin.yoradio.events.CategoriesEvent;
import ru.fenvalin.yoradio.events.StationsEvent;

/**
 * Работа с Firebase
 *
 */
public class FirebaseHelper {

    /**
     * Created on the first getInstance call. The constructor is private, so getInstance is the
     * only way this class produces an instance.
     */
    private static FirebaseHelper instance;
    private org.greenrobot.eventbus.c eventBus;

    private FirebaseHelper() {
        // The bus is taken in the constructor. The three handlers at the bottom of this class take
        // by type the events that the load methods below post to the same bus.
        eventBus = org.greenrobot.eventbus.c.c();
        eventBus.c(this);
    }

    public static FirebaseHelper getInstance() {
        if (instance == null) {
            instance = new FirebaseHelper();
        }
        return instance;
    }

    /**
     * Загружает все данные из firebase для определенного пользователя
     * @param uid User ID
     */
    public void loadAll(final String uid) {
        // Each load posts its own event from its own callback, so the handlers may run in any
        // order. A failed read still posts an empty event for that load and does not stop the
        // other two.
        loadFavorites(uid);
        loadBookmarks(uid);
        loadOwnStations(uid);
    }

    /**
     * Сохраняет закладку для радио станций в firebase.
     * @param uid User ID
     * @param name Название закладки
     */
    public static void addBookmark(final String uid, final String name) {
        final com.google.firebase.database.f ref = com.google.firebase.database.i_2.b().a("bookmarks").b(uid);
        // First looks for an existing entry equal to name. A new child is written only when
        // nothing matched, so repeated calls with the same name add one entry. On a read error
        // nothing is written.
        ref.b().a(name).a(1).a(new v() {
            @Override
            public void a(com.google.firebase.database.a dataSnapshot) {
                // если по фильтру ничего не нашли, то добавляем одну закладку
                if (!dataSnapshot.f()) {
                    ref.d().a((Object) name);
                }
            }

            @Override
            public void a(com.google.firebase.database.b databaseError) {
            }
        });
    }

    /**
     * Удаляет закладку для радио станций из firebase.
     * @param uid User ID
     * @param name Название закладки для удаления
     */
    public static void removeBookmark(final String uid, final String name) {
        final com.google.firebase.database.f ref = com.google.firebase.database.i_2.b().a("bookmarks").b(uid);
        // Uses the same filter as addBookmark and deletes every child it returned. A name that was
        // never stored changes nothing.
        ref.b().a(name).a(1).a(new v() {
            @Override
            public void a(com.google.firebase.database.a dataSnapshot) {
                // удаляем все, что нашлось по фильтру
                for (com.google.firebase.database.a snapshot: dataSnapshot.a()) {
                    snapshot.d().e();
                }
            }

            @Override
            public void a(com.google.firebase.database.b databaseError) {
            }
        });
    }

    /**
     * Загружает закладки из firebase и отладает в EventBus
     *
     * @param uid Идентификатор пользователя
     */
    private void loadBookmarks(final String uid) {
        final com.google.firebase.database.f ref = com.google.firebase.database.i_2
                .b().a("bookmarks").b(uid);
        ref.a(new v() {
            @Override
            public void a(com.google.firebase.database.a dataSnapshot) {
                // The list is sized from the snapshot's child count, cast to int.
                final ArrayList<Bookmark> bookmarks = new ArrayList<>((int) dataSnapshot.b());
                for (com.google.firebase.database.a snapshot : dataSnapshot.a()) {
                    try {
                        // Two stored shapes are read. Current: a plain string value under a
                        // generated key. Older: a map whose own key is the bookmark name. Any
                        // other value type is skipped without logging.
                        Object object = snapshot.e();
                        if (object instanceof String) {
                            // Используем текущий формат данных: просто копируем значение в список.
                            final String name = (String) object;
                            bookmarks.add(new Bookmark(name));
                        } else
                        if (object instanceof Map) {
                            // Поддерживаем также старый формат данных и мигрируем его в новый
                            final String name = snapshot.c();
                            bookmarks.add(new Bookmark(name));
                            // New format is written before the old node is deleted. If the delete
                            // fails, a duplicate is left rather than a lost bookmark. The bookmark
                            // is already in the list, so this event includes it either way.
                            ref.d().a((Object) name); // добавляем новый формат данных
                            ref.b(name).e(); // удаляем старый формат данных
                        }
                    } catch (Exception e) {
                        // A failure on one child is logged and the remaining children still load.
                        q.a.a.a(e, "FirebaseHelper::getBookmarks");
                    }
                }
                eventBus.a(new BookmarksEvent(bookmarks));
            }

            @Override
            public void a(com.google.firebase.database.b databaseError) {
                if (databaseError != null) {
                    q.a.a.a(databaseError.b(), "FirebaseHelper::getBookmarks");
                }
                // On a read error an empty list is posted, and onFirebaseBookmarksReceivedEvent
                // passes it to BookmarkRepository.replaceAll.
                eventBus.a(new BookmarksEvent(Collections.emptyList()));
            }
        });
    }

    /**
     * Загружает собственные радиостанции пользователя из firebase и отладает в EventBus
     *
     * @param uid Идентификатор пользователя
     */
    private void loadOwnStations(final String uid) {
        com.google.firebase.database.i_2
                .b().a("ownStations").b(uid)
                .a(new v() {
                    @Override
                    public void a(com.google.firebase.database.a dataSnapshot) {
                        final ArrayList<OwnStationRealm> ownStations = new ArrayList<>((int) dataSnapshot.b());
                        for (com.google.firebase.database.a snapshot : dataSnapshot.a()) {
                            try {
                                final OwnStation ownStation = snapshot.a(OwnStation.class);
                                // The child key is the station id. A non-numeric key throws
                                // NumberFormatException, and the catch turns that into one skipped
                                // station.
                                ownStation.id = Long.valueOf(snapshot.c());

                                ownStations.add(ownStation.convertToRealm());
                            } catch (Exception e) {
                                q.a.a.a(e, "snapshot = %s", snapshot.toString());
                            }
                        }
                        eventBus.a(new CategoriesEvent(ownStations));
                    }

                    @Override
                    public void a(com.google.firebase.database.b databaseError) {
                        if (databaseError != null) {
                            q.a.a.a(databaseError.b(), "FirebaseHelper::getOwnStations");
                        }
                        // On a read error an empty list is posted and handed to
                        // RadioRepository.replaceOwnStations.
                        eventBus.a(new CategoriesEvent(Collections.emptyList()));
                    }
                });
    }

    /**
     * Загружает избранные радиостанции пользователя из firebase и отладает в EventBus
     *
     * @param uid Идентификатор пользователя
     */
    private void loadFavorites(final String uid) {
        com.google.firebase.database.i_2
                .b().a("favorites").b(uid)
                .a(new v() {
                    @Override
                    public void a(com.google.firebase.database.a dataSnapshot) {
                        final ArrayList<Favorite> stations = new ArrayList<>((int) dataSnapshot.b());
                        for (com.google.firebase.database.a snapshot : dataSnapshot.a()) {
                            try {
                                final Favorite station = snapshot.a(Favorite.class);
                                // radioId comes from the child key, the same key saveFavorite
                                // writes with Long.toString(id).
                                station.radioId = Long.valueOf(snapshot.c());
                                stations.add(station);
                            } catch (Exception e) {
                                q.a.a.a(e, "FirebaseHelper::getBookmarks");
                            }
                        }
                        eventBus.a(new StationsEvent(stations));
                    }

                    @Override
                    public void a(com.google.firebase.database.b databaseError) {
                        if (databaseError != null) {
                            q.a.a.a(databaseError.b(), "FirebaseHelper::getFavoriteStations");
                        }
                        // On a read error an empty list is posted and handed to
                        // RadioRepository.updateFavorites.
                        eventBus.a(new StationsEvent(Collections.emptyList()));
                    }
                });
    }

    /**
     * Добавляет новую избранную радиостанцию в firebase.
     *
     * @param uid Идентификатор пользовтеля
     * @param id Идентификатор радиостанции.
     * @param sort Позиция в списке избранного
     */
    public static void saveFavorite(final String uid, long id, int sort) {
        // Path is favorites/uid/<id>. loadFavorites parses that key back into radioId, so the id
        // must stay the key.
        com.google.firebase.database.i_2
                .b().a("favorites").b(uid)
                .b(Long.toString(id)).a(new Favorite(sort));
    }

    /**
     * Сохраняет собственную радиостанцию в firebase.
     *
     * @param uid Идентификатор пользователя
     * @param params Параметры радиостанции.
     */
    public static void saveOwnStation(final String uid, Map<String, Object> params) {
        com.google.firebase.database.i_2
                .b().a("ownStations").b(uid)
                .a(params);
    }

    /**
     * Обновляет избранную радиостанцию в firebase.
     *
     * @param uid Идентификатор пользователя
     * @param params Параметры избранной радиостанции
     */
    public static void updateFavorite(final String uid, Map<String, Object> params) {
        com.google.firebase.database.i_2
                .b().a("favorites").b(uid)
                .a(params);
    }

    /**
     * Удаляет избранную радиостанции из firebase
     * @param uid Идентификатор пользователя
     * @param id Идентификатор радиостанции
     */
    public static void removeFavorite(final String uid, long id) {
        // Same favorites/uid/<id> path as saveFavorite, so the id must match the one used when
        // saving.
        com.google.firebase.database.i_2
                .b().a("favorites").b(uid)
                .b(Long.toString(id)).e();
    }

    /**
     * BACKGROUND thread mode keeps the repository writes off the main thread.
     */
    @org.greenrobot.eventbus.m_2(priority = 1, threadMode = ThreadMode.BACKGROUND)
    public void onFirebaseFavoritesReceivedEvent(StationsEvent event) {
        q.a.a.c("Избранные станции получены: %s", event.getStations().size());
        RadioRepository.updateFavorites(event.getStations());
    }

    @org.greenrobot.eventbus.m_2(threadMode = ThreadMode.BACKGROUND)
    public void onFirebaseBookmarksReceivedEvent(BookmarksEvent event) {
        q.a.a.c("Закладки получены: %s", event.getBookmarks().size());
        BookmarkRepository.replaceAll(event.getBookmarks());
    }

    @org.greenrobot.eventbus.m_2(threadMode = ThreadMode.BACKGROUND)
    public void onFirebaseOwnStationsReceivedEvent(CategoriesEvent event) {
        q.a.a.c("Собственные станции получены: %s", event.getCategories().size());
        RadioRepository.replaceOwnStations(event.getCategories());
    }

}
