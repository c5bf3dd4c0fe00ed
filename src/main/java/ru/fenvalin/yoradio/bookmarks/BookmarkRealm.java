/*
 * Realm model for one bookmark, keyed by an int primary key derived from its name.
 */
package ru.fenvalin.yoradio.bookmarks;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

@RealmClass
public class BookmarkRealm extends RealmObject {

    public static final String SCHEME = "BookmarkRealm";

    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_NAME = "name";

    @PrimaryKey
    public int key;

    @Required
    public String name;

    public BookmarkRealm() {}

    public BookmarkRealm(final String name) {
        // The key is the name's hash code, so the same name always maps to the same row. setName
        // does not change the key.
        key = name.hashCode();
        this.name = name;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
