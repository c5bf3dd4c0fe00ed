/*
 * Carries the bookmarks activity so menu actions can reach its Realm and context.
 */
package ru.fenvalin.yoradio.bookmarks;

class ActivityItemListener implements BookmarksAdapter.ItemActionListener {

    final BookmarksActivity activity;

    ActivityItemListener(BookmarksActivity activity) {
        this.activity = activity;
    }

}
