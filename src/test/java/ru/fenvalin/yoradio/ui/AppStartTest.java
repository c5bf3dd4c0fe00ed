/*
 * Drives two kinds of start into the app and checks each by the activity it asks for next (read
 * with host.nextStarted) and by the text shown in the window's decor view. From the launcher, the
 * first start goes through YoIntroActivity before RadioActivity, and a later start goes straight
 * to RadioActivity. A country deep link opens RadioActivity with its list cut to that country.
 */
package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import ru.fenvalin.yoradio.host.Host;
import ru.fenvalin.yoradio.ui.intro.YoIntroActivity;

/** The start of the app from its launcher, and a deep link into the main screen. */
public class AppStartTest extends ScreenTest {
    /**
     * Reads the target class of an explicit intent, so it assumes every intent checked here names
     * its component.
     */
    private String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstStartShowsTheIntroThenTheMainScreenAndTheNextGoesStraightThere() {
        Activity splash = host.start(host.launcherIntent());
        Intent introRequest = host.nextStarted();
        assertEquals(YoIntroActivity.class.getName(), className(introRequest));

        // Finishing the intro is what lets the splash move on: only after it does the next request
        // name RadioActivity, and the splash must then be finishing.
        host.finishIntro(splash, introRequest, host.start(introRequest));
        Intent main = host.nextStarted();
        assertEquals(RadioActivity.class.getName(), className(main));
        assertTrue(splash.isFinishing());
        // The main screen downloads the catalog and lists the stations of the device's country.
        String shown = Host.visibleText(host.start(main).getWindow().getDecorView());
        assertTrue(shown, shown.contains("Harbor Pop") && shown.contains("Metro Talk"));
        assertFalse(shown, shown.contains("Волна Севера"));

        // The second launcher start asks for RadioActivity directly, with no intro request in
        // between, so the finished intro must be remembered across starts.
        host.start(host.launcherIntent());
        assertEquals(RadioActivity.class.getName(), className(host.nextStarted()));
    }

    @Test
    public void aDeepLinkToACountryOpensTheMainScreenFilteredToIt() {
        // A main screen is started first, so the link below reaches an app that is already
        // running.
        host.start(new Intent(host.app, RadioActivity.class));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yoradio://yoradio.example/country/1"))
                .setPackage(host.app.getPackageName());
        // The manifest sends the link to the main screen.
        assertEquals(RadioActivity.class.getName(), host.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // With country 1 the list keeps "Волна Севера" and "Вечерний джаз" and drops "Harbor Pop",
        // the reverse of the device-country list in the first test.
        Activity main = host.start(link.setClassName(host.app, RadioActivity.class.getName()));

        String shown = Host.visibleText(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Волна Севера") && shown.contains("Вечерний джаз"));
        assertFalse(shown, shown.contains("Harbor Pop"));
    }
}
