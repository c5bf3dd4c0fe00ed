/*
 * Walks one user path through the screen host that ScreenTest provides. The main list opens a
 * station's player, and its track-actions popup is reopened for each action. BookmarksActivity is
 * then started directly to check the result. Popup items are picked by their text from the last
 * shown popup, and the clipboard and started intents are read back from the app.
 */
package ru.fenvalin.yoradio.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.host.Host;
import ru.fenvalin.yoradio.ui.RadioActivity;
import ru.fenvalin.yoradio.ui.ScreenTest;

/** Track bookmarks: taken from the player's track popup (also copied and searched there), listed, copied and removed in BookmarksActivity. */
public class BookmarksTest extends ScreenTest {
    /**
     * The track title the player is expected to show; every check compares against it exactly.
     */
    private static final String TRACK = "The Harbor Lights - Pier Seven";
    /**
     * Text of the first item of the current primary clip; throws if nothing was ever copied.
     */
    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        return String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    /** The station's player shows the track that plays, and the user opens the track's popup. */
    private void openTrackPopup(Activity player) throws InterruptedException {
        View actions = player.findViewById(R.id.ib_track_actions);
        // Settles the host until the actions button is shown and the title is on screen, so the
        // tap acts on the loaded track.
        host.waitFor(() -> actions.isShown() && Host.visibleText(player.getWindow().getDecorView()).contains(TRACK));
        actions.performClick();
    }

    @Test
    public void theShownTrackIsBookmarkedOnceCopiedListedAndRemoved() throws Exception {
        Activity main = host.start(new Intent(host.app, RadioActivity.class));
        Host.tap(main.getWindow().getDecorView(), "Harbor Pop");
        // The tap only records the player's intent; starting it here runs its activity.
        Activity player = host.start(host.nextStarted());

        openTrackPopup(player);
        host.tapInPopup(host.app.getString(R.string.action_add_bookmark));
        // The same title is added a second time; the bookmark list below must still show it once.
        openTrackPopup(player);
        host.tapInPopup(host.app.getString(R.string.action_add_bookmark));
        openTrackPopup(player);
        host.tapInPopup(host.app.getString(R.string.action_copy));
        assertEquals(TRACK, clipboard());
        // With YouTube installed, its search gets the track too.
        ResolveInfo youtube = new ResolveInfo();
        youtube.activityInfo = new ActivityInfo();
        youtube.activityInfo.packageName = "com.google.android.youtube";
        youtube.activityInfo.name = "com.google.android.youtube.SearchActivity";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEARCH).setPackage(youtube.activityInfo.packageName), youtube);
        openTrackPopup(player);
        host.tapInPopup(host.app.getString(R.string.action_search_youtube));
        assertEquals(TRACK, host.nextStarted().getStringExtra("query"));

        Activity bookmarks = host.start(new Intent(host.app, BookmarksActivity.class));
        String shown = Host.visibleText(bookmarks.getWindow().getDecorView());
        // Added twice, listed once.
        assertEquals(shown, 1, shown.split(TRACK, -1).length - 1);
        assertFalse(shown, shown.contains("Harbor Pop"));

        ((ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE)).setText("");
        Host.tap(bookmarks.getWindow().getDecorView(), TRACK);
        host.tapInPopup(host.app.getString(R.string.action_copy));
        assertEquals(TRACK, clipboard());

        Host.tap(bookmarks.getWindow().getDecorView(), TRACK);
        host.tapInPopup(host.app.getString(R.string.action_remove));
        host.waitFor(() -> !Host.visibleText(bookmarks.getWindow().getDecorView()).contains(TRACK));
    }
}
