/*
 * Maps the popup's item ids to four actions on the same title: store a bookmark locally and, for a
 * signed-in user, on the server; search through openMarketSearch; search through
 * openYoutubeSearch; and copy to the clipboard. Each handled item returns true so the popup treats
 * the click as consumed, and unknown ids return false. The fragment's mediaController, realm and
 * auth fields are read directly, so they must be set while the popup is open.
 */
package ru.fenvalin.yoradio.ui.fragment;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.google.firebase.auth.FirebaseUser;
import com.vk.sdk.SdkUtils;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.bookmarks.BookmarkRepository;
import ru.fenvalin.yoradio.data.FirebaseHelper;

/**
 * Handles the track title popup of RadioInfoFragment. Every action takes the title of the track
 * that plays now, the title of the controller's metadata, as RadioInfoFragment shows it.
 */
class TrackActionsMenuListener implements PopupMenu.OnMenuItemClickListener {
    final RadioInfoFragment fragment;

    TrackActionsMenuListener(RadioInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // String.valueOf turns the CharSequence title into a String, and a null title into the
        // text "null".
        final String title = String.valueOf(fragment.mediaController.getMetadata().getDescription().getTitle());
        final Activity activity = fragment.getActivity();
        switch (item.getItemId()) {
            case R.id.action_add_bookmark:
                BookmarkRepository.addBookmark(fragment.realm, title);
                // сохраняем на сервере для вошедшего пользователя
                final FirebaseUser user = fragment.auth.getCurrentUser();
                // The local bookmark is saved in every case; the server copy is made only when a
                // user is signed in.
                if (user != null) {
                    FirebaseHelper.addBookmark(user.getUid(), title);
                }
                Toast.makeText(activity, R.string.toast_bookmark_added, Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_search_play_music:
                // A false result from the helper shows the no-app toast instead.
                if (!SdkUtils.openMarketSearch(activity, title)) {
                    Toast.makeText(activity, R.string.bookmark_no_play_music_app, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.action_search_youtube:
                if (!SdkUtils.openYoutubeSearch(activity, title)) {
                    Toast.makeText(activity, R.string.bookmark_no_youtube_app, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.action_copy:
                SdkUtils.copyToClipboard(activity, title);
                Toast.makeText(activity, R.string.toast_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                return true;
            default:
                return false;
        }
    }
}
