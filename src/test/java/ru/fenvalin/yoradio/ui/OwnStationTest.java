/*
 * Checks the user's own stations in the "Мои станции" list. A form started from the toolbar adds a
 * station. A long tap starts a selection, from which "Изменить" edits the one selected station and
 * "Удалить" deletes every selected one. The form finishes only when both the name and the stream
 * address are filled, and the main screen's frames are drawn so that each change is listed.
 */
package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

import ru.fenvalin.yoradio.R;

/** The user's own stations: added, edited and deleted from My radio. */
public class OwnStationTest extends ScreenTest {
    /**
     * Each test starts on the "Мои станции" list, so the catalog stations are out of view.
     */
    private Activity startMyRadio() {
        Activity main = startMain();
        user.chooseInMenuDrawer(main, "Мои станции");
        return main;
    }

    private static String field(Activity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /**
     * Draws a frame after the save click, so the field messages or the form's finish can be
     * checked straight after.
     */
    private void save(Activity form) {
        form.findViewById(R.id.fab_save).performClick();
        host.drawFrames(form);
    }

    /**
     * Adds one station through the whole form and asserts that the form finished, which needs both
     * fields valid; the main screen is then drawn so the new row is listed.
     */
    private void add(Activity main, String name, String url) {
        user.tapToolbarItem(main, R.id.actionAddMyRadio);
        Activity form = host.start(host.nextStarted());
        user.type(form, R.id.edt_radio_name, name);
        user.type(form, R.id.edt_stream_url, url);
        save(form);
        assertTrue(form.isFinishing());
        host.drawFrames(main);
    }

    @Test
    public void aNewStationNeedsANameAndAStreamUrlAndIsListed() {
        Activity main = startMyRadio();
        user.tapToolbarItem(main, R.id.actionAddMyRadio);
        Activity form = host.start(host.nextStarted());
        assertEquals("Новая станция", title(form));

        // A form saved empty shows both field messages and stays open.
        save(form);
        assertTrue(User.shows(form, "Введите название") && User.shows(form, "Введите адрес потока"));
        user.type(form, R.id.edt_radio_name, "Night Owl");
        // An empty stream address with a filled name leaves only the address message, so each
        // field is checked on its own.
        user.type(form, R.id.edt_stream_url, "");
        save(form);
        assertFalse(User.shows(form, "Введите название"));
        assertTrue(User.shows(form, "Введите адрес потока"));
        assertFalse(form.isFinishing());

        user.type(form, R.id.edt_stream_url, "http://127.0.0.1/night");
        save(form);
        assertTrue(form.isFinishing());
        host.drawFrames(main);
        assertTrue(User.shows(main, "Night Owl"));
        assertFalse(User.shows(main, "Станций не найдено"));
    }

    @Test
    public void aStationIsEditedAndSelectedStationsDeleted() {
        Activity main = startMyRadio();
        add(main, "Night Owl", "http://127.0.0.1/night");
        add(main, "Morning Lark", "http://127.0.0.1/morning");

        // The long tap starts the selection with "Night Owl" and brings up the "Изменить" action.
        user.longTap(main, "Night Owl");
        user.tap(main, "Изменить");
        Activity form = host.start(host.nextStarted());
        // The edit form opens already filled with the station's stored name and address.
        assertEquals("Изменить станцию", title(form));
        assertEquals("Night Owl", field(form, R.id.edt_radio_name));
        assertEquals("http://127.0.0.1/night", field(form, R.id.edt_stream_url));
        user.type(form, R.id.edt_radio_name, "Night Owl FM");
        save(form);
        host.drawFrames(main);
        assertTrue(User.shows(main, "Night Owl FM"));
        // The edited row replaces the old one instead of a second station being added.
        assertFalse(User.shows(main, "Night Owl"));

        user.longTap(main, "Night Owl FM");
        // During a selection, a tap adds "Morning Lark" to it instead of opening the station.
        user.tap(main, "Morning Lark");
        // Editing is for one station at a time.
        assertFalse(User.shows(main, "Изменить"));
        user.tap(main, "Удалить");
        assertFalse(User.shows(main, "Night Owl FM") || User.shows(main, "Morning Lark"));
        assertTrue(User.shows(main, "Станций не найдено"));
        // Neither the selection taps nor the delete started another activity, so nextStarted is
        // null.
        assertNull(host.nextStarted());
    }
}
