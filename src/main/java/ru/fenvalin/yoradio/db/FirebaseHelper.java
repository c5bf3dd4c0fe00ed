/*
 * Syncs a user's favorites, own stations and bookmarks between the local Realm repositories and
 * Firebase Realtime Database, each under a top-level node with one child per user id. Writes are
 * static fire-and-forget calls. Reads start from getUserDataFromFirebase: each of three one-shot
 * listeners turns its snapshot into a list and posts it on the default EventBus, as an empty list
 * on cancellation. This instance's subscribers, registered in the constructor, pass the lists to
 * the repositories. The three reads finish independently, in no fixed order.
 */
package ru.fenvalin.yoradio.db;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.bookmarks.BookmarkRealm;
import ru.fenvalin.yoradio.bookmarks.BookmarksRepository;
import ru.fenvalin.yoradio.db.model.Favorite;
import ru.fenvalin.yoradio.db.model.OwnStation;
import ru.fenvalin.yoradio.db.model.RadioRealm;
import ru.fenvalin.yoradio.events.FirebaseBookmarksReceivedEvent;
import ru.fenvalin.yoradio.events.FirebaseFavoritesReceivedEvent;
import ru.fenvalin.yoradio.events.FirebaseOwnStationsReceivedEvent;

import timber.log.Timber;

public class FirebaseHelper {

    private static final String NODE_FAVORITES = "favorites";
    private static final String NODE_BOOKMARKS = "bookmarks";
    private static final String NODE_OWN_STATIONS = "ownStations";

    private EventBus eventBus;
    /**
     * Lazily created singleton, so the EventBus registration in the constructor happens only on
     * the first initialize call.
     */
    private static FirebaseHelper instance;

    public static FirebaseHelper initialize() {
        if (instance == null) {
            instance = new FirebaseHelper();
        }
        return instance;
    }

    private FirebaseHelper() {
        eventBus = EventBus.getDefault();
        // Registration is what routes the three received events below to this instance's
        // subscriber methods.
        eventBus.register(this);
    }

    public static void putFavoritesToFirebase(@NonNull List<RadioRealm> favorites, @NonNull String userId) {
        // An empty list skips the write, so it never clears anything remotely.
        if (!favorites.isEmpty()) {
            try {
                Map<String, Object> favoritesMap = new HashMap<>();
                for (RadioRealm radio : favorites) {
                    // Realm objects that were deleted, or whose Realm is closed, report invalid
                    // and are skipped.
                    if (radio.isValid()) {
                        Favorite favorite = new Favorite(radio.getSort());
                        // Keyed by the radio id as a string, so id 42 becomes child "42" holding
                        // the sort value. When reading, the key is parsed back into radioId.
                        favoritesMap.put(Long.toString(radio.getId()), favorite);
                    }
                }
                // updateChildren replaces only the children named in the map, so favorites stored
                // under other ids stay.
                saveFavorites(userId, favoritesMap);
            } catch (Exception e) {
                Timber.e(e, "Копирование избранного Realm -> FireBase");
            }
        }
    }

    public static void putMyRadiosToFirebase(@NonNull List<RadioRealm> myRadios, @NonNull String userId) {
        if (!myRadios.isEmpty()) {
            try {
                Map<String, Object> myRadiosMap = new HashMap<>();
                for (RadioRealm radio : myRadios) {
                    if (radio.isValid()) {
                        OwnStation station = new OwnStation(radio);
                        myRadiosMap.put(Long.toString(radio.getId()), station);
                    }
                }
                // The map overload merges with existing stations in the same way.
                saveOwnStations(userId, myRadiosMap);
            } catch (Exception e) {
                Timber.e(e, "Копирование пользовательских станций Realm -> FireBase");
            }
        }
    }

    public static void putBookmarksToFirebase(@NonNull List<BookmarkRealm> bookmarks, @NonNull String userId) {
        if (!bookmarks.isEmpty()) {
            try {
                // saveBookmark stores a title only once, however often this is called.
                for (BookmarkRealm bookmark : bookmarks) {
                    if (bookmark.isValid()) {
                        saveBookmark(userId, bookmark.getName());
                    }
                }
            } catch (Exception e) {
                Timber.e(e, "Миграция Realm -> FireBase");
            }
        }
    }

    /**
     * Starts three asynchronous reads and returns before any data arrives.
     */
    public void getUserDataFromFirebase(@NonNull String userId) {
        getFavoriteStations(userId);
        getBookmarks(userId);
        getOwnStations(userId);
    }

    ////////////////////////////////////////////////////////////////////////////
    // EVENTS
    ////////////////////////////////////////////////////////////////////////////

    @Subscribe(priority = 1, threadMode = ThreadMode.BACKGROUND)
    public void onFirebaseFavoritesReceivedEvent(@NonNull FirebaseFavoritesReceivedEvent event) {
        // Priority 1 runs this ahead of default-priority subscribers to the same event. BACKGROUND
        // mode keeps the Realm import off the main thread.
        Timber.i("Избранные станции получены: %s", event.getFavorites().size());
        RadioRepository.importFavorites(event.getFavorites());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFirebaseOwnStationsReceivedEvent(@NonNull FirebaseOwnStationsReceivedEvent event) {
        Timber.i("Собственные станции получены: %s", event.getOwnStations().size());
        MyRadioRepository.replaceMyRadios(event.getOwnStations());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFirebaseBookmarksReceivedEvent(@NonNull FirebaseBookmarksReceivedEvent event) {
        Timber.i("Закладки получены: %s", event.getBookmarks().size());
        BookmarksRepository.replaceBookmarks(event.getBookmarks());
    }

    ////////////////////////////////////////////////////////////////////////////
    // FAVORITES
    ////////////////////////////////////////////////////////////////////////////

    private void getFavoriteStations(@NonNull String userId) {
        FirebaseDatabase.getInstance().getReference(NODE_FAVORITES).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Favorite fav;
                // Capacity comes from the child count. Children that fail to parse are logged and
                // left out, so the list can be shorter.
                List<Favorite> favorites = new ArrayList<Favorite>((int) snapshot.getChildrenCount());
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    try {
                        fav = dataSnapshot.getValue(Favorite.class);
                        // The stored value carries no id, so the id is restored from the child
                        // key. A non-numeric key throws, and that child is skipped.
                        fav.radioId = Long.valueOf(dataSnapshot.getKey());
                        favorites.add(fav);
                    } catch (Exception e) {
                        Timber.e(e, "FirebaseHelper::getBookmarks");
                    }
                }
                eventBus.post(new FirebaseFavoritesReceivedEvent(favorites));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (databaseError != null) {
                    Timber.e(databaseError.toException(), "FirebaseHelper::getFavoriteStations");
                }
                // Cancellation still posts an empty list, so each read yields one favorites event.
                eventBus.post(new FirebaseFavoritesReceivedEvent(Collections.<Favorite>emptyList()));
            }
        });
    }

    public static void saveFavorite(@NonNull String userId, long radioId, int sort) {
        Favorite fav = new Favorite(sort);
        // setValue overwrites the whole child for this radio, unlike the merging batch writes.
        FirebaseDatabase.getInstance().getReference(NODE_FAVORITES).child(userId).child(Long.toString(radioId)).setValue(fav);
    }

    public static void saveFavorites(@NonNull String userId, @NonNull Map<String, Object> favorites) {
        FirebaseDatabase.getInstance().getReference(NODE_FAVORITES).child(userId).updateChildren(favorites);
    }

    public static void deleteFavorite(@NonNull String userId, @NonNull long radioId) {
        FirebaseDatabase.getInstance().getReference(NODE_FAVORITES).child(userId).child(Long.toString(radioId)).removeValue();
    }

    ////////////////////////////////////////////////////////////////////////////
    // USER (OWN) STATIONS
    ////////////////////////////////////////////////////////////////////////////

    private void getOwnStations(@NonNull String userId) {
        FirebaseDatabase.getInstance().getReference(NODE_OWN_STATIONS).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<RadioRealm> ownStations = new ArrayList<>((int) snapshot.getChildrenCount());
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    try {
                        OwnStation os = dataSnapshot.getValue(OwnStation.class);
                        // The id is restored from the key, as for favorites. convertToRealm then
                        // builds the object placed in the event.
                        os.id = Long.valueOf(dataSnapshot.getKey());
                        ownStations.add(os.convertToRealm());
                    } catch (Exception e) {
                        Timber.e(e, "snapshot = %s", dataSnapshot.toString());
                    }
                }
                eventBus.post(new FirebaseOwnStationsReceivedEvent(ownStations));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (databaseError != null) {
                    Timber.e(databaseError.toException(), "FirebaseHelper::getOwnStations");
                }
                eventBus.post(new FirebaseOwnStationsReceivedEvent(Collections.<RadioRealm>emptyList()));
            }
        });
    }

    public static void saveOwnStation(@NonNull String userId, @NonNull OwnStation station) {
        // updateChildren with the station's field map merges fields into the existing child
        // instead of replacing it.
        FirebaseDatabase.getInstance().getReference(NODE_OWN_STATIONS).child(userId).child(Long.toString(station.id)).updateChildren(station.toMap());
    }

    public static void saveOwnStations(@NonNull String userId, @NonNull List<OwnStation> ownStations) {
        Map<String, Object> savedOwnStations = new HashMap<>();
        for (OwnStation ownStation : ownStations) {
            // Builds the same id-keyed map that putMyRadiosToFirebase produces.
            savedOwnStations.put(Long.toString(ownStation.id), ownStation);
        }
        saveOwnStations(userId, savedOwnStations);
    }

    public static void saveOwnStations(@NonNull String userId, @NonNull Map<String, Object> stationsMap) {
        FirebaseDatabase.getInstance().getReference(NODE_OWN_STATIONS).child(userId).updateChildren(stationsMap);
    }

    public static void deleteOwnStation(@NonNull String userId, long radioId) {
        FirebaseDatabase.getInstance().getReference(NODE_OWN_STATIONS).child(userId).child(Long.toString(radioId)).removeValue();
    }

    ////////////////////////////////////////////////////////////////////////////
    // BOOKMARKS
    ////////////////////////////////////////////////////////////////////////////

    private void getBookmarks(@NonNull String userId) {
        // Kept final so the listener can write back to the same node while it migrates entries.
        final DatabaseReference bookmarksNode = FirebaseDatabase.getInstance().getReference(NODE_BOOKMARKS).child(userId);
        bookmarksNode.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<BookmarkRealm> bookmarks = new ArrayList<BookmarkRealm>((int) snapshot.getChildrenCount());
                String value;
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    try {
                        Object snapshotValue = dataSnapshot.getValue();
                        // Current entries are push-keyed children whose value is the track title.
                        if (snapshotValue instanceof String) {
                            value = snapshotValue.toString();
                            bookmarks.add(new BookmarkRealm(value));
                        } else if (snapshotValue instanceof Map) {
                            // конвертируем старую запись
                            value = dataSnapshot.getKey();
                            // A map value marks the older layout, where the title was the child
                            // key itself. That key becomes the bookmark.
                            bookmarks.add(new BookmarkRealm(value));

                            // удаляем из БД эту запись и добавляем с новой структурой
                            bookmarksNode.push().setValue(value);
                            // The old entry was just re-added as a pushed string value, and
                            // removing its keyed child means a later read finds it only in the new
                            // layout.
                            bookmarksNode.child(value).removeValue();
                        }
                    } catch (Exception e) {
                        Timber.e(e, "FirebaseHelper::getBookmarks");
                    }
                }
                eventBus.post(new FirebaseBookmarksReceivedEvent(bookmarks));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (databaseError != null) {
                    Timber.e(databaseError.toException(), "FirebaseHelper::getBookmarks");
                }
                eventBus.post(new FirebaseBookmarksReceivedEvent(Collections.<BookmarkRealm>emptyList()));
            }
        });
    }

    public static void saveBookmark(@NonNull String userId, @NonNull final String trackTitle) {
        final DatabaseReference bookmarksNode = FirebaseDatabase.getInstance().getReference(NODE_BOOKMARKS).child(userId);

        // Matches children whose value equals the title. One hit is enough to show the title
        // exists.
        Query bookmarksQuery = bookmarksNode.orderByValue().equalTo(trackTitle).limitToFirst(1);

        bookmarksQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (!snapshot.hasChildren()) {
                    // The title is pushed only when no match came back. A cancelled query writes
                    // nothing.
                    bookmarksNode.push().setValue(trackTitle);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public static void deleteBookmark(@NonNull String userId, @NonNull final String trackTitle) {
        DatabaseReference bookmarksNode = FirebaseDatabase.getInstance().getReference(NODE_BOOKMARKS).child(userId);
        // limitToFirst(1) means one call removes at most one entry, even if the title is stored
        // several times.
        Query deletedBookmarkQuery = bookmarksNode.orderByValue().equalTo(trackTitle).limitToFirst(1);
        deletedBookmarkQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot bookmarkSnapshot : snapshot.getChildren()) {
                    bookmarkSnapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
