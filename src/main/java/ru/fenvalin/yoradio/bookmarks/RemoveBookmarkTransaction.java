/*
 * Deletes the bookmark with a given key inside a Realm transaction. If none matches, for example
 * after a second tap on remove, it does nothing.
 */
package ru.fenvalin.yoradio.bookmarks;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;

final class RemoveBookmarkTransaction implements Realm.Transaction {

    final int key;

    RemoveBookmarkTransaction(int key) {
        this.key = key;
    }

    @Override
    public void execute(Realm r) {
        RealmQuery<Bookmark> query = r.where(Bookmark.class);
        query.equalTo("key", this.key);
        Bookmark bookmark = query.findFirst();
        if (bookmark != null) {
            if (RealmObject.isValid(bookmark)) {
                bookmark.deleteFromRealm();
            }
        }
    }
}
