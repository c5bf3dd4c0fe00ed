/*
 * Static helpers that read, add, replace and delete bookmark rows in Realm. The async methods use
 * the caller's Realm instance and return at once. replaceBookmarks opens its own default instance,
 * blocks until its transaction ends, and closes the instance afterwards. Async query results are
 * kept in a per-thread list so their change listeners stay attached until their Realm closes.
 */
package ru.fenvalin.yoradio.bookmarks;

import androidx.annotation.NonNull;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookmarksRepository {

    // Per-thread strong references to async results, kept until their Realm is closed.
    private static final ThreadLocal<List<RealmResults<BookmarkRealm>>> sAsyncResults =
            new ThreadLocal<List<RealmResults<BookmarkRealm>>>() {
                @Override
                protected List<RealmResults<BookmarkRealm>> initialValue() {
                    return new ArrayList<>();
                }
            };

    private BookmarksRepository() {
    }

    public static RealmResults<BookmarkRealm> getAllBookmarks(@NonNull final Realm realm) {

        return realm.where(BookmarkRealm.class).findAll();
    }

    public static void getAllBookmarksAsync(@NonNull final Realm realm,
            RealmChangeListener<RealmResults<BookmarkRealm>> callback) {

        // findAllAsync returns results that are filled in later, and the callback fires once they
        // load.
        RealmResults<BookmarkRealm> results = realm.where(BookmarkRealm.class).findAllAsync();

        // Keep the results reachable so that their listener keeps firing; drop ones whose Realm closed.
        List<RealmResults<BookmarkRealm>> held = sAsyncResults.get();
        // Pruning runs only on this thread's next call, so closed results stay in the list until
        // then.
        for (Iterator<RealmResults<BookmarkRealm>> it = held.iterator(); it.hasNext(); ) {
            if (!it.next().isValid()) it.remove();
        }
        held.add(results);

        results.addChangeListener(callback);
    }

    public static void saveBookmarkAsync(final @NonNull Realm realm, @NonNull final String title) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                // Because the key comes from the title's hash, saving an existing title overwrites
                // that row instead of adding a second one.
                r.insertOrUpdate(new BookmarkRealm(title));
            }
        });
    }

    public static void replaceBookmarks(@NonNull final List<BookmarkRealm> bookmarks) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm r) {
                    // Clearing first drops bookmarks absent from the new list, which
                    // insertOrUpdate alone would keep. Both steps share one transaction, so
                    // readers see either the old set or the new one.
                    r.delete(BookmarkRealm.class);
                    r.insertOrUpdate(bookmarks);
                }
            });
        } finally {
            // The null check covers getDefaultInstance throwing before realm is assigned.
            if (realm != null) realm.close();
        }
    }

    public static void deleteBookmarkAsync(final @NonNull Realm realm, final int key) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                BookmarkRealm bookmarkRealm = r.where(BookmarkRealm.class)
                        .equalTo(BookmarkRealm.COLUMN_KEY, key)
                        .findFirst();

                // findFirst returns null when no row has the key, so deleting an unknown key does
                // nothing.
                if (bookmarkRealm != null && bookmarkRealm.isValid())
                    bookmarkRealm.deleteFromRealm();
            }
        });
    }
}
