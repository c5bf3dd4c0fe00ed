/*
 * Stores data for a user id through FirebaseHelper's static writers, then reads it back with
 * loadAll. loadAll reports through EventBus events, which the test collects by subscribing itself
 * only for the length of each load. Each write or read is followed by idling the main looper so
 * that database callbacks posted there run. The last test writes the old bookmark shape straight
 * into the database and reads the raw node after loading to check that it was rewritten.
 */
package ru.fenvalin.yoradio.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.fenvalin.yoradio.bookmarks.Bookmark;
import ru.fenvalin.yoradio.data.model.Favorite;
import ru.fenvalin.yoradio.data.model.OwnStation;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.events.BookmarksEvent;
import ru.fenvalin.yoradio.events.CategoriesEvent;
import ru.fenvalin.yoradio.events.StationsEvent;

/** Cloud sync of favorites, own stations and bookmarks through FirebaseHelper, on the database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseHelperTest {
    /**
     * Every subscribed event of the current load, in arrival order; cleared when a load begins.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void on(StationsEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(CategoriesEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(BookmarksEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        RadioRepository.init(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loads everything for the uid and returns the first collected event of the given type,
     * failing if none arrived.
     */
    private <T> T load(String uid, Class<T> type) {
        events.clear();
        // Registered before loadAll so that events posted during it are caught, and unregistered
        // after so that later loads do not double up.
        EventBus.getDefault().register(this);
        FirebaseHelper.getInstance().loadAll(uid);
        idle();
        EventBus.getDefault().unregister(this);
        for (Object event : events) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void savedDataLoadsBackIntoTheEvents() {
        FirebaseHelper.saveFavorite("u1", 42, 3);
        Map<String, Object> own = new HashMap<>();
        own.put("-5", new OwnStation(-5, "Mine", "about", "http://radio.test/mine"));
        FirebaseHelper.saveOwnStation("u1", own);
        FirebaseHelper.addBookmark("u1", "Artist - Song");
        idle();

        Favorite favorite = load("u1", StationsEvent.class).getStations().get(0);
        assertEquals(42, favorite.radioId);
        assertEquals(3, favorite.position);
        OwnStationRealm station = load("u1", CategoriesEvent.class).getCategories().get(0);
        assertEquals(-5, station.getId());
        assertEquals("Mine", station.getName());
        // A bookmark's title is read through getUrl.
        assertEquals("Artist - Song", load("u1", BookmarksEvent.class).getBookmarks().get(0).getUrl());
    }

    @Test
    public void sameBookmarkTwiceKeepsOne() {
        FirebaseHelper.addBookmark("u2", "Song");
        idle();
        // Idled between the two adds so that the second add sees the first already stored.
        FirebaseHelper.addBookmark("u2", "Song");
        idle();
        assertEquals(1, load("u2", BookmarksEvent.class).getBookmarks().size());
    }

    @Test
    public void bookmarkInTheOldMapFormIsReadAndMigrated() {
        Map<String, Object> old = new HashMap<>();
        old.put("time", 1L);
        // The old form: the title as the child key and a map with a time as its value, written
        // without FirebaseHelper.
        FirebaseDatabase.getInstance().getReference("bookmarks").child("u3").child("Old song").setValue(old);

        assertEquals("Old song", load("u3", BookmarksEvent.class).getBookmarks().get(0).getUrl());
        // A second load after the migration still finds exactly one bookmark under the same title.
        List<Bookmark> again = load("u3", BookmarksEvent.class).getBookmarks();
        assertEquals(1, again.size());
        assertEquals("Old song", again.get(0).getUrl());
        // The stored entry is now the plain title of the current form.
        final Object[] stored = new Object[1];
        FirebaseDatabase.getInstance().getReference("bookmarks").child("u3")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // The value of the only child; a leftover map would fail the equality
                        // below.
                        stored[0] = snapshot.getChildren().iterator().next().getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Runs the single-value callback before the assertion.
        idle();
        assertEquals("Old song", stored[0]);
    }
}
