/*
 * Marks stations as favorites in two ways, by the star in a list row and by the toggle in the
 * player's toolbar, and reads the result in the main screen's "Избранное" list. The player and the
 * main screen stay open together, so a change made in the player has to reach the main screen's
 * list.
 */
package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;

import ru.fenvalin.yoradio.R;

/** Favorites: marked from the list's star or the player's toolbar, listed under Favorites. */
public class FavoritesTest extends ScreenTest {
    @Test
    public void theListsStarAddsAStationToFavoritesAndTakesItOff() {
        Activity main = startMain();
        // The star is on the rows of the list look.
        user.tapToolbarItem(main, R.id.actionViewAsList);
        // Marks "Harbor Pop" only, so "Route Rock" must stay out of the "Избранное" list.
        user.tapInRow(main, "Harbor Pop", R.id.favoriteToggle);

        user.chooseInMenuDrawer(main, "Избранное");
        assertTrue(User.shows(main, "Harbor Pop"));
        assertFalse(User.shows(main, "Route Rock"));

        // Tapping the star again inside "Избранное" takes the row off at once and leaves the
        // empty-list text.
        user.tapInRow(main, "Harbor Pop", R.id.favoriteToggle);
        assertFalse(User.shows(main, "Harbor Pop"));
        assertTrue(User.shows(main, "Станций не найдено"));
    }

    @Test
    public void thePlayersToolbarAddsAStationToFavoritesAndTakesItOff() {
        Activity main = startMain();
        user.tap(main, "Route Rock");
        Activity player = user.openPlayer(host.nextStarted());
        MenuItem favorite = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_toggle_favorite);
        assertFalse(favorite.isChecked());

        user.tapToolbarItem(player, R.id.action_toggle_favorite);
        assertTrue(favorite.isChecked());
        // The main screen is still alive under the player, so switching its list type shows the
        // change made from the player.
        user.chooseInMenuDrawer(main, "Избранное");
        assertTrue(User.shows(main, "Route Rock"));

        user.tapToolbarItem(player, R.id.action_toggle_favorite);
        assertFalse(favorite.isChecked());
        // Frames are drawn so the main screen's list catches up with the second toggle before it
        // is read.
        host.drawFrames(main);
        assertFalse(User.shows(main, "Route Rock"));
    }
}
