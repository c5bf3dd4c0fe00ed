/*
 * Static helpers that read and write bookmarks in Realm.
 */
package ru.fenvalin.yoradio.bookmarks;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

import ru.fenvalin.yoradio.data.RadioRepository;

public class BookmarkRepository {

    public static void observeAll(Realm realm, RealmChangeListener<RealmResults<Bookmark>> listener) {
        // holdObserved keeps the async results strongly referenced, so the listener keeps firing
        // while the Realm stays open.
        RadioRepository.holdObserved(realm.where(Bookmark.class).findAllAsync()).addChangeListener(listener);
    }

    public static void addBookmark(Realm realm, final String url) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                // Because the key is the URL's hash, adding a saved URL again updates its record
                // rather than adding a second one.
                r.insertOrUpdate(new Bookmark(url));
            }
        }, null, null);
    }

    public static void replaceAll(final List<Bookmark> bookmarks) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();

            // Delete and insert share one transaction, so no reader sees an empty table in
            // between. An empty list just clears all bookmarks.
            realm.executeTransaction(
                    new Realm.Transaction() {
                        @Override
                        public void execute(Realm r) {
                            r.delete(Bookmark.class);
                            r.insertOrUpdate(bookmarks);
                        }
                    }
            );
        } finally {
            // Closed in finally so the instance is released even if the transaction throws.
            if (realm != null) {
                realm.close();
            }
        }
    }

}
