package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;

/** Links into the main screen: all stations, a station's player, a random station. */
public class DeepLinkTest extends ScreenTest {
    /** The main screen follows a link that the manifest sends to it. */
    private Activity follow(String path) {
        // The scheme, host and package must match a filter that RadioActivity declares; the assert
        // below fails if another activity takes the link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yoradio://yoradio.example/" + path))
                .setPackage(host.app.getPackageName());
        assertEquals(RadioActivity.class.getName(), host.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        return host.start(link.setClassName(host.app, RadioActivity.class.getName()));
    }

    @Test
    public void theAllRadioLinkTurnsTheMainScreenBackToAllStations() {
        Activity main = startMain();
        // "Избранное" is chosen first so that the reset is visible: without the link the title
        // would stay on it.
        user.chooseInMenuDrawer(main, "Избранное");

        Activity linked = follow("all-radio");
        assertEquals("Все станции", title(linked));
        assertTrue(User.shows(linked, "Harbor Pop"));
        // The choice is stored: the next start shows all stations too.
        assertEquals("Все станции", title(startMain()));
    }

    @Test
    public void aStationLinkOpensItsPlayerAndAnUnknownIdNothing() {
        follow("radio/102");
        Activity player = user.openPlayer(host.nextStarted());
        assertEquals("Гаражный рок", title(player));

        // An id that no station has starts nothing, so nextStarted gives null.
        follow("radio/999");
        assertNull(host.nextStarted());
    }

    @Test
    public void theRandomLinkOpensThePlayerOfAStoredStation() {
        follow("radio/random");
        Activity player = user.openPlayer(host.nextStarted());
        // The random pick is not fixed, so the title is only checked against the six stations the
        // other tests list.
        assertTrue(title(player), Arrays.asList("Волна Севера", "Гаражный рок", "Вечерний джаз", "Harbor Pop", "Route Rock", "Metro Talk")
                .contains(title(player)));
    }
}
