/*
 * Handles the toolbar back arrow by finishing the bookmarks activity, which then closes its Realm
 * in onDestroy.
 */
package ru.fenvalin.yoradio.bookmarks;

import android.view.View;

class NavigateBackListener implements View.OnClickListener {

    final BookmarksActivity activity;

    NavigateBackListener(BookmarksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
