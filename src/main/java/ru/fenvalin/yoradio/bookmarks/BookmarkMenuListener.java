/*
 * Handles the popup menu of one bookmark row. It can copy the URL, delete the bookmark locally and
 * on the server, or search for the URL through SdkUtils.openMarketSearch or openYoutubeSearch.
 * Each action reads the row's bookmark when the item is chosen. It reaches the activity by casting
 * the holder's listener to ActivityItemListener, so the listener set on the adapter must be that
 * type.
 */
package ru.fenvalin.yoradio.bookmarks;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.vk.sdk.SdkUtils;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.data.FirebaseHelper;

class BookmarkMenuListener implements PopupMenu.OnMenuItemClickListener {
    final BookmarksAdapter.BookmarkViewHolder  holder;

    BookmarkMenuListener(BookmarksAdapter.BookmarkViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_copy:
                // With no listener bound the action does nothing but still returns true, so the
                // menu treats the click as handled.
                if (holder.listener != null) {
                    final String url = this.holder.bookmark.url;
                    final BookmarksActivity activity = ((ActivityItemListener) holder.listener).activity;
                    SdkUtils.copyToClipboard(activity, url);
                    Toast.makeText(activity, R.string.toast_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.action_remove:
                if (holder.listener != null) {
                    // Key and URL are read before the async delete, which removes the record by
                    // key on a background Realm.
                    final int key = this.holder.bookmark.key;
                    final String url = this.holder.bookmark.url;
                    ((ActivityItemListener) holder.listener).activity.realm.executeTransactionAsync(new RemoveBookmarkTransaction(key), null, null);

                    // удаляем на сервере
                    final FirebaseUser currentUser= FirebaseAuth.getInstance().getCurrentUser();
                    // The server copy is removed by URL for a signed-in user, whether or not the
                    // local delete has finished or succeeded.
                    if (currentUser != null) {
                        final String userId = currentUser.getUid();
                        FirebaseHelper.removeBookmark(userId, url);
                    }
                }
                return true;
            case R.id.action_search_play_music:
                if (holder.listener != null) {
                    final String query = this.holder.bookmark.url;
                    final BookmarksActivity activity = ((ActivityItemListener) holder.listener).activity;
                    // A false result is taken to mean no app could run the search, and a toast
                    // says so.
                    if (!SdkUtils.openMarketSearch(activity, query)) {
                        Toast.makeText(activity, R.string.bookmark_no_play_music_app, Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            case R.id.action_search_youtube:
                if (holder.listener != null) {
                    final String query = this.holder.bookmark.url;
                    final BookmarksActivity activity = ((ActivityItemListener) holder.listener).activity;
                    if (!SdkUtils.openYoutubeSearch(activity, query)) {
                        Toast.makeText(activity, R.string.bookmark_no_youtube_app, Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            default:
                // Ids not handled here return false so other handlers may take them.
                return false;
        }
    }
}
