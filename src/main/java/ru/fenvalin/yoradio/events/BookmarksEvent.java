/*
 * Carries a list of bookmarks as an event payload; the list is stored and returned as given.
 */
package ru.fenvalin.yoradio.events;

import java.util.List;

import ru.fenvalin.yoradio.bookmarks.Bookmark;

public class BookmarksEvent {
    private final List<Bookmark> bookmarks;

    public BookmarksEvent(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

}
