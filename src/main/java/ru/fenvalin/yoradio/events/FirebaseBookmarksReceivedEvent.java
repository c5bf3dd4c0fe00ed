/*
 * Carries a list of BookmarkRealm objects, and getBookmarks returns the same list reference the
 * constructor received, so any changes to it are shared.
 */
package ru.fenvalin.yoradio.events;

import java.util.List;

import ru.fenvalin.yoradio.bookmarks.BookmarkRealm;

public class FirebaseBookmarksReceivedEvent {
	private final List<BookmarkRealm> bookmarks;

	public FirebaseBookmarksReceivedEvent(List<BookmarkRealm> bookmarks) {
		this.bookmarks = bookmarks;
	}

	public List<BookmarkRealm> getBookmarks() {
		return bookmarks;
	}
}
