package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.host.Host;

/** Favorites: marked from the list's star or the player's toolbar, listed under Favorites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FavoritesTest {
    private Host host;
    private User user;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        user = new User(host);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theListsStarAddsAStationToFavoritesAndTakesItOff() {
        Activity main = host.start(new Intent(host.app, RadioActivity.class));
        // The star is on the rows of the list look.
        user.tapToolbarItem(main, R.id.actionViewAsList);
        user.tapInRow(main, "Harbor Pop", R.id.favoriteToggle);

        user.chooseInMenuDrawer(main, "Избранное");
        assertTrue(User.shows(main, "Harbor Pop"));
        assertFalse(User.shows(main, "Route Rock"));

        user.tapInRow(main, "Harbor Pop", R.id.favoriteToggle);
        assertFalse(User.shows(main, "Harbor Pop"));
        assertTrue(User.shows(main, "Станций не найдено"));
    }

    @Test
    public void thePlayersToolbarAddsAStationToFavoritesAndTakesItOff() {
        Activity main = host.start(new Intent(host.app, RadioActivity.class));
        user.tap(main, "Route Rock");
        Activity player = user.openPlayer(host.nextStarted());
        MenuItem favorite = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_toggle_favorite);
        assertFalse(favorite.isChecked());

        user.tapToolbarItem(player, R.id.action_toggle_favorite);
        assertTrue(favorite.isChecked());
        user.chooseInMenuDrawer(main, "Избранное");
        assertTrue(User.shows(main, "Route Rock"));

        user.tapToolbarItem(player, R.id.action_toggle_favorite);
        assertFalse(favorite.isChecked());
        host.drawFrames(main);
        assertFalse(User.shows(main, "Route Rock"));
    }
}
