/*
 * A Realm record for one saved URL, keyed by that URL's hash.
 */
package ru.fenvalin.yoradio.bookmarks;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Закладка
 */

public class Bookmark extends RealmObject {

    public Bookmark()
    {
    }

    public Bookmark(String url)
    {
        // Equal URLs get equal keys, so saving one twice replaces the record.
        this.key = url.hashCode();
        this.url = url;
    }

    @PrimaryKey
    public int key;

    public String url;

    public String getUrl()
    {
        return this.url;
    }

}
