/*
 * Opens a station's player from the main screen, taps its share action, and takes the send intent
 * out of the chooser after checking its subject. The test needs the shared text to be a fixed
 * prefix with the dynamic links domain, followed by a path that is not empty. The texts for two
 * different stations must differ.
 */
package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import ru.fenvalin.yoradio.R;

/** The player's share item. */
public class ShareTest extends ScreenTest {
    /** What the share chooser offers to send for a station opened from the main screen. */
    private String share(Activity main, String station) {
        user.tap(main, station);
        // openPlayer asserts that the started intent is for the player before it starts it.
        Activity player = user.openPlayer(host.nextStarted());
        user.tapToolbarItem(player, R.id.actionSocialShare);

        Intent chooser = host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("YoRadio", send.getStringExtra(Intent.EXTRA_SUBJECT));
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void sharingAStationOffersItsDynamicLink() {
        Activity main = startMain();
        String harbor = share(main, "Harbor Pop");
        String prefix = "Слушаю радио: https://" + host.app.getString(R.string.dynamic_links_domain) + "/";
        // Requiring more length than the prefix makes sure something follows the domain's slash.
        assertTrue(harbor, harbor.startsWith(prefix) && harbor.length() > prefix.length());
        // The link is the station's own.
        assertNotEquals(harbor, share(main, "Metro Talk"));
    }
}
