/*
 * Checks the main screen's station list through the User helper. The country, genre and name
 * filters combine with one another. The grid or list look, and the list type picked in the menu
 * drawer, are stored and come back when startMain opens a new main screen. Each check reads shown
 * text, and "Станций не найдено" is what an empty result shows.
 */
package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;

import ru.fenvalin.yoradio.R;

/** The main screen's list of the stand-in catalog: its filter, its look and its list type. */
public class BrowseTest extends ScreenTest {
    @Test
    public void theFilterNarrowsTheListByCountryGenreAndNameInAnyCase() {
        Activity main = startMain();
        user.openFilter(main);

        // After "Russia" is chosen, three Cyrillic-named stations show and "Harbor Pop" does not;
        // the genre and name steps below narrow this set further.
        user.chooseCountry(main, "Russia");
        assertTrue(User.shows(main, "Волна Севера") && User.shows(main, "Гаражный рок") && User.shows(main, "Вечерний джаз"));
        assertFalse(User.shows(main, "Harbor Pop"));

        user.tapGenre(main, "Jazz");
        assertTrue(User.shows(main, "Вечерний джаз"));
        assertFalse(User.shows(main, "Волна Севера") || User.shows(main, "Гаражный рок"));

        // Tapping "Все жанры" clears the genre filter before a name is typed, while the country
        // stays, so the name search runs within that country's stations only.
        user.tapGenre(main, "Все жанры");
        // Upper-case "ГАРАЖ" still finds "Гаражный рок", so the name match ignores case and a part
        // of the name is enough.
        user.type(main, R.id.nameEdit, "ГАРАЖ");
        assertTrue(User.shows(main, "Гаражный рок"));
        assertFalse(User.shows(main, "Волна Севера") || User.shows(main, "Вечерний джаз"));

        // "Гаражный джаз" begins like "Гаражный рок" but is not part of any name, so nothing
        // matches and the empty-list text appears; the typed text is matched as a whole, not word
        // by word.
        user.type(main, R.id.nameEdit, "Гаражный джаз");
        assertFalse(User.shows(main, "Гаражный рок"));
        assertTrue(User.shows(main, "Станций не найдено"));
    }

    @Test
    public void theListLookIsStoredAndKeptAtTheNextStart() {
        Activity main = startMain();
        // The grid shows names only; the list adds each station's description.
        assertFalse(User.shows(main, "Pop hits all day"));

        user.tapToolbarItem(main, R.id.actionViewAsList);
        assertTrue(User.shows(main, "Pop hits all day"));

        // A second startMain builds a new activity, so the list look here can only come from
        // stored state.
        Activity next = startMain();
        assertTrue(User.shows(next, "Pop hits all day"));
        Toolbar toolbar = next.findViewById(R.id.toolbar);
        // With the list look on, the toolbar offers only the item that switches back to the grid.
        assertTrue(toolbar.getMenu().findItem(R.id.actionViewAsGrid).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.actionViewAsList).isVisible());
    }

    @Test
    public void theListTypeChosenInTheMenuDrawerIsStoredAndKeptAtTheNextStart() {
        Activity main = startMain();

        user.chooseInMenuDrawer(main, "Мои станции");
        assertEquals("Мои станции", title(main));
        // Only the "Мои станции" type shows the add-station toolbar item, and that list holds no
        // catalog station such as "Harbor Pop".
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionAddMyRadio).isVisible());
        assertFalse(User.shows(main, "Harbor Pop"));

        user.chooseInMenuDrawer(main, "Избранное");
        assertEquals("Избранное", title(main));
        assertTrue(User.shows(main, "Станций не найдено"));

        // The new screen reopens on "Избранное", which still holds no stations.
        Activity next = startMain();
        assertEquals("Избранное", title(next));
        assertFalse(User.shows(next, "Harbor Pop"));

        user.chooseInMenuDrawer(next, "Все станции");
        assertEquals("Все станции", title(next));
        assertTrue(User.shows(next, "Harbor Pop"));
    }
}
