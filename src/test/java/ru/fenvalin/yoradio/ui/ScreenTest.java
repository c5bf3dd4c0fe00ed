/*
 * Base for the screen tests. Before each test it makes a fresh Host and a User that drives it, and
 * after each test it stops the host. Subclass @Before methods run after setUp, so they can already
 * use the host.
 */
package ru.fenvalin.yoradio.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.host.Host;

/** A test that starts the app on its host and drives its screens as the user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class ScreenTest {
    protected Host host;
    protected User user;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        user = new User(host);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    protected Activity startMain() {
        // Opens the main radio screen by an explicit intent rather than through the launcher's
        // splash.
        return host.start(new Intent(host.app, RadioActivity.class));
    }

    protected static String title(Activity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }
}
