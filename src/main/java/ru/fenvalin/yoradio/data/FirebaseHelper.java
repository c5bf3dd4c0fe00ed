/*
 * Syncs a user's favorites, bookmarks and own stations between the Firebase Realtime Database and
 * the local repositories. Each load call reads once under "favorites", "bookmarks" and
 * "ownStations", each keyed by the uid. Every read result, or an empty list when the read is
 * cancelled, is posted to the default EventBus as a StationsEvent, BookmarksEvent or
 * CategoriesEvent. The singleton registers itself on that bus, so its own subscribers get those
 * events off the main thread and pass the lists to RadioRepository or BookmarkRepository. The
 * static write methods go straight to the database and post nothing.
 */
package ru.fenvalin.yoradio.data;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.bookmarks.Bookmark;
import ru.fenvalin.yoradio.bookmarks.BookmarkRepository;
import ru.fenvalin.yoradio.data.model.Favorite;
import ru.fenvalin.yoradio.data.model.OwnStation;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.events.BookmarksEvent;
import ru.fenvalin.yoradio.events.CategoriesEvent;
import ru.fenvalin.yoradio.events.StationsEvent;
import timber.log.Timber;

/**
 * Работа с Firebase
 *
 */
public class FirebaseHelper {

    /**
     * Created lazily by getInstance, the only way to obtain an instance.
     */
    private static FirebaseHelper instance;
    private EventBus eventBus;

    /**
     * Registering in the constructor ties the subscription to the single instance: the handlers at
     * the end of the class receive events from the first getInstance call on.
     */
    private FirebaseHelper() {
        eventBus = EventBus.getDefault();
        eventBus.register(this);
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
        // The three reads are asynchronous and independent, so their events may arrive in any
        // order; each subscriber below updates only its own repository.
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
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("bookmarks").child(uid);
        // The query matches children whose value equals name, and limitToFirst(1) is enough
        // because only existence is checked. With no match, push stores the name under a new
        // generated key, so a name already stored is not added again.
        ref.orderByValue().equalTo(name).limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // если по фильтру ничего не нашли, то добавляем одну закладку
                if (!dataSnapshot.exists()) {
                    ref.push().setValue(name);
                }
            }

            // On a cancelled read nothing is written and nothing is logged.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Удаляет закладку для радио станций из firebase.
     * @param uid User ID
     * @param name Название закладки для удаления
     */
    public static void removeBookmark(final String uid, final String name) {
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("bookmarks").child(uid);
        // Because of limitToFirst(1), at most one child is removed per call, even if several
        // children hold the same name.
        ref.orderByValue().equalTo(name).limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // удаляем все, что нашлось по фильтру
                for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                    snapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Загружает закладки из firebase и отладает в EventBus
     *
     * @param uid Идентификатор пользователя
     */
    private void loadBookmarks(final String uid) {
        final DatabaseReference ref = FirebaseDatabase
                .getInstance().getReference("bookmarks").child(uid);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The child count only presizes the list; children that fail, or whose value is
                // neither a String nor a Map, are left out.
                final ArrayList<Bookmark> bookmarks = new ArrayList<>((int) dataSnapshot.getChildrenCount());
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    try {
                        Object object = snapshot.getValue();
                        if (object instanceof String) {
                            // Используем текущий формат данных: просто копируем значение в список.
                            final String name = (String) object;
                            bookmarks.add(new Bookmark(name));
                        } else
                        if (object instanceof Map) {
                            // Поддерживаем также старый формат данных и мигрируем его в новый
                            final String name = snapshot.getKey();
                            // In the Map form the name is the child's key: a child "Jazz" holding
                            // a map yields Bookmark("Jazz").
                            bookmarks.add(new Bookmark(name));
                            // The entry is migrated by pushing a child whose value is the name,
                            // then removing the child keyed by that name; the list posted below
                            // already holds the name either way.
                            ref.push().setValue(name); // добавляем новый формат данных
                            ref.child(name).removeValue(); // удаляем старый формат данных
                        }
                    } catch (Exception e) {
                        // A failure on one child is logged and only that child is skipped; the
                        // rest are still collected and posted.
                        Timber.e(e, "FirebaseHelper::getBookmarks");
                    }
                }
                // Posted even when empty; onFirebaseBookmarksReceivedEvent then passes the list to
                // BookmarkRepository.replaceAll.
                eventBus.post(new BookmarksEvent(bookmarks));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (databaseError != null) {
                    Timber.e(databaseError.toException(), "FirebaseHelper::getBookmarks");
                }
                // A cancelled read still posts an event, with an empty list, so the same
                // replaceAll path runs.
                eventBus.post(new BookmarksEvent(Collections.emptyList()));
            }
        });
    }

    /**
     * Загружает собственные радиостанции пользователя из firebase и отладает в EventBus
     *
     * @param uid Идентификатор пользователя
     */
    private void loadOwnStations(final String uid) {
        FirebaseDatabase
                .getInstance().getReference("ownStations").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        final ArrayList<OwnStationRealm> ownStations = new ArrayList<>((int) dataSnapshot.getChildrenCount());
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            try {
                                final OwnStation ownStation = snapshot.getValue(OwnStation.class);
                                // The station id comes from the child key: key "-5" gives id -5. A
                                // non-numeric key, or a null value, throws; the exception is
                                // caught below and only that child is skipped.
                                ownStation.id = Long.valueOf(snapshot.getKey());

                                // Each OwnStation is converted with convertToRealm before posting,
                                // so subscribers receive OwnStationRealm objects.
                                ownStations.add(ownStation.convertToRealm());
                            } catch (Exception e) {
                                Timber.e(e, "snapshot = %s", snapshot.toString());
                            }
                        }
                        // Own stations travel in a CategoriesEvent;
                        // onFirebaseOwnStationsReceivedEvent reads them back with getCategories.
                        eventBus.post(new CategoriesEvent(ownStations));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (databaseError != null) {
                            Timber.e(databaseError.toException(), "FirebaseHelper::getOwnStations");
                        }
                        // On cancel an empty list is posted, and it reaches
                        // RadioRepository.replaceOwnStations just like a real result.
                        eventBus.post(new CategoriesEvent(Collections.emptyList()));
                    }
                });
    }

    /**
     * Загружает избранные радиостанции пользователя из firebase и отладает в EventBus
     *
     * @param uid Идентификатор пользователя
     */
    private void loadFavorites(final String uid) {
        FirebaseDatabase
                .getInstance().getReference("favorites").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        final ArrayList<Favorite> stations = new ArrayList<>((int) dataSnapshot.getChildrenCount());
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            try {
                                final Favorite station = snapshot.getValue(Favorite.class);
                                // radioId is parsed from the child key, so the stored value only
                                // has to supply the other Favorite fields; a non-numeric key skips
                                // that child.
                                station.radioId = Long.valueOf(snapshot.getKey());
                                stations.add(station);
                            } catch (Exception e) {
                                Timber.e(e, "FirebaseHelper::getBookmarks");
                            }
                        }
                        // The list reaches RadioRepository.updateFavorites through
                        // onFirebaseFavoritesReceivedEvent.
                        eventBus.post(new StationsEvent(stations));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (databaseError != null) {
                            Timber.e(databaseError.toException(), "FirebaseHelper::getFavoriteStations");
                        }
                        // An empty list is posted on cancel as well.
                        eventBus.post(new StationsEvent(Collections.emptyList()));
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
        // setValue replaces whatever is stored at favorites/uid/id. For example, id 42 with sort 3
        // writes Favorite(3) under key "42", which loadFavorites later parses back into radioId.
        FirebaseDatabase
                .getInstance().getReference("favorites").child(uid)
                .child(Long.toString(id)).setValue(new Favorite(sort));
    }

    /**
     * Сохраняет собственную радиостанцию в firebase.
     *
     * @param uid Идентификатор пользователя
     * @param params Параметры радиостанции.
     */
    public static void saveOwnStation(final String uid, Map<String, Object> params) {
        // updateChildren writes each map entry at its key relative to ownStations/uid and leaves
        // children not named in params untouched.
        FirebaseDatabase
                .getInstance().getReference("ownStations").child(uid)
                .updateChildren(params);
    }

    /**
     * Обновляет избранную радиостанцию в firebase.
     *
     * @param uid Идентификатор пользователя
     * @param params Параметры избранной радиостанции
     */
    public static void updateFavorite(final String uid, Map<String, Object> params) {
        // The same multi-path update under favorites/uid; keys in params are paths below that
        // node.
        FirebaseDatabase
                .getInstance().getReference("favorites").child(uid)
                .updateChildren(params);
    }

    /**
     * Удаляет избранную радиостанции из firebase
     * @param uid Идентификатор пользователя
     * @param id Идентификатор радиостанции
     */
    public static void removeFavorite(final String uid, long id) {
        // Removes the child keyed by the decimal id; if that child is absent, the database is left
        // unchanged.
        FirebaseDatabase
                .getInstance().getReference("favorites").child(uid)
                .child(Long.toString(id)).removeValue();
    }

    /**
     * Priority 1 makes EventBus deliver StationsEvent to this handler before subscribers at
     * default priority in the same thread mode. BACKGROUND keeps the repository work off the
     * Android main thread.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.BACKGROUND)
    public void onFirebaseFavoritesReceivedEvent(StationsEvent event) {
        Timber.i("Избранные станции получены: %s", event.getStations().size());
        RadioRepository.updateFavorites(event.getStations());
    }

    /**
     * Passes the received list, which is empty after a cancelled read, to
     * BookmarkRepository.replaceAll off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFirebaseBookmarksReceivedEvent(BookmarksEvent event) {
        Timber.i("Закладки получены: %s", event.getBookmarks().size());
        BookmarkRepository.replaceAll(event.getBookmarks());
    }

    /**
     * getCategories returns the list that loadOwnStations gave the event.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFirebaseOwnStationsReceivedEvent(CategoriesEvent event) {
        Timber.i("Собственные станции получены: %s", event.getCategories().size());
        RadioRepository.replaceOwnStations(event.getCategories());
    }

}
