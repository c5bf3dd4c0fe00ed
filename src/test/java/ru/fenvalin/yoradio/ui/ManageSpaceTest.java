package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.host.Host;
import ru.fenvalin.yoradio.util.MainGlideModule;

/** Manage space, the screen the system's app settings open: the sizes it shows and what each box deletes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ManageSpaceTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        // A new process: Glide starts again, on this app's cache folder.
        Glide.tearDown();
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static String text(Activity activity) {
        return Host.visibleText(activity.getWindow().getDecorView());
    }

    /** The screen shows the pattern, given twenty seconds to count the sizes. */
    private void assertShown(Activity activity, String pattern) throws InterruptedException {
        for (int i = 0; i < 200 && !text(activity).matches(pattern); i++) {
            Thread.sleep(100);
            host.settle();
        }
        assertTrue(text(activity), text(activity).matches(pattern));
    }

    @Test
    public void eachBoxDeletesWhatItShowsAndTheCatalogComesBackAtTheNextSync() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = host.start(new Intent(host.app, RadioActivity.class));
        assertTrue(text(main).contains("Harbor Pop"));
        // A recording made earlier.
        File records = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "YoRadio");
        records.mkdirs();
        Files.write(new File(records, "Harbor Pop.mp3").toPath(), new byte[2048]);
        File logos = new File(MainGlideModule.getCacheDirPath(host.app));

        // The system's app settings open the manage-space activity that the manifest names.
        Activity manage = host.start(new Intent().setClassName(host.app, host.app.getApplicationInfo().manageSpaceActivityName));
        // The logos the main screen loaded, the recording and the station database (held in memory here).
        assertShown(manage, "\\[Логотипы станций: [1-9][.0-9]* KB]\n\\[Записи: 2 KB]\n\\[База станций: 0 B]\n");
        for (int box : new int[]{R.id.chb_cacheRadioLogo, R.id.chb_record, R.id.chb_radio}) {
            manage.findViewById(box).performClick();
        }
        manage.findViewById(R.id.fab_delete).performClick();
        // The user lets the snackbar time out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.settle();

        assertShown(manage, "\\[Логотипы станций: 0 B]\n\\[Записи: 0 B]\n\\[База станций: 0 B]\n");
        assertFalse(new File(records, "Harbor Pop.mp3").exists());
        assertEquals(0, logos.list().length);

        // Back on the main screen no station is left; its refresh syncs the whole catalog again.
        main.finish();
        main = host.start(new Intent(host.app, RadioActivity.class));
        assertFalse(text(main), text(main).contains("Harbor Pop"));
        main.findViewById(R.id.refreshButton).performClick();
        host.settle();
        assertTrue(text(main), text(main).contains("Harbor Pop"));
    }
}
