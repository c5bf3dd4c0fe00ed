/*
 * Opens an M3U file through an ACTION_VIEW link that resolves to RadioActivity, confirms the
 * import dialog, and checks that both entries land in the "Мои станции" list. It then exports that
 * list as M3U, M3U8 and PLS into a "YoRadio" folder under the public Downloads directory and
 * compares each file to the exact expected text. The import needs a FirebaseAuth user: when signed
 * out, the dialog asks to sign in, and every test signs out afterward.
 */
package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.host.Host;

/** A playlist imported from a file link into My radio, and My radio exported in each format. */
public class PlaylistTest extends ScreenTest {
    @Before
    public void grantStorage() {
        // Storage permissions are granted before each test, because the export writes to public
        // storage.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void signOut() {
        // Signing out keeps one test's user from carrying into the next test.
        FirebaseAuth.getInstance().signOut();
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The user opens an M3U file with the app: the system sends its link to the main screen. */
    private Activity openPlaylistFile() throws Exception {
        // The file holds one Latin-named and one Cyrillic-named entry in UTF-8, so the Cyrillic
        // name must come through the import unchanged.
        File list = new File(host.app.getCacheDir(), "stations.m3u");
        Files.write(list.toPath(), ("#EXTM3U\n#EXTINF:-1,Pier Radio\nhttp://radio.test/pier\n"
                + "#EXTINF:-1,Дюна FM\nhttp://radio.test/dune\n").getBytes(StandardCharsets.UTF_8));
        // The "audio/x-mpegurl" type on a file URI must match a filter of RadioActivity, which the
        // resolve check asserts.
        Intent link = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(list), "audio/x-mpegurl");
        assertEquals(RadioActivity.class.getName(), host.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        return host.start(link.setClassName(host.app, RadioActivity.class.getName()));
    }

    private Activity importPlaylist() throws Exception {
        // A new user each time: the stand-in cloud keeps the own stations of earlier ones.
        FirebaseAuth.getInstance().signInWithCustomToken(UUID.randomUUID().toString());
        Activity main = openPlaylistFile();
        // The positive button starts the import, and the screen is then polled until "Дюна FM",
        // the last entry, shows.
        Host.tap(dialog(), main.getString(R.string.playlist_alert_positive));
        host.await(() -> Host.visibleText(main.getWindow().getDecorView()).contains("Дюна FM"));
        return main;
    }

    @Test
    public void aPlaylistLinkLandsInMyRadioOnceSignedIn() throws Exception {
        // The list shows "Pier Radio" but no catalog station such as "Harbor Pop", so the import
        // ended on the user's own stations.
        String shown = Host.visibleText(importPlaylist().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Pier Radio") && !shown.contains("Harbor Pop"));
    }

    @Test
    public void aPlaylistLinkAsksToSignInFirst() throws Exception {
        // Without a signed-in user, the same link shows the sign-in message instead of importing.
        Activity main = openPlaylistFile();
        assertTrue(Host.visibleText(dialog()).contains(main.getString(R.string.info_alert_message_import_playlist)));
    }

    @Test
    public void myRadioIsExportedInEachFormat() throws Exception {
        Activity main = importPlaylist();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "YoRadio");
        // Each row holds the menu label, the file name and the exact expected content. M3U and
        // M3U8 give the same text. PLS numbers its entries from 1 with Length 0 and ends with
        // NumberOfEntries=2 and Version=1.
        String[][] formats = {
                {"M3U", "Плейлист YoRadio.m3u", "#EXTM3U\n#EXTINF:-1,Pier Radio\nhttp://radio.test/pier\n#EXTINF:-1,Дюна FM\nhttp://radio.test/dune\n"},
                {"M3U8 (UTF-8)", "Плейлист YoRadio.m3u8", "#EXTM3U\n#EXTINF:-1,Pier Radio\nhttp://radio.test/pier\n#EXTINF:-1,Дюна FM\nhttp://radio.test/dune\n"},
                {"PLS", "Плейлист YoRadio.pls", "[playlist]\nFile1=http://radio.test/pier\nTitle1=Pier Radio\nLength1=0\n"
                        + "File2=http://radio.test/dune\nTitle2=Дюна FM\nLength2=0\nNumberOfEntries=2\nVersion=1\n"}};
        for (String[] format : formats) {
            // The export menu is opened again for each format, because each success dialog is
            // closed with "OK".
            toolbar.getMenu().performIdentifierAction(R.id.actionExportPlaylist, 0);
            host.settle();
            Host.tap(dialog(), format[0]);
            File file = new File(folder, format[1]);
            // The success message names the full path of the written file, so the expected text is
            // built from the same format string.
            String success = main.getString(R.string.info_alert_message_export_playlist_success_format, file.getPath());
            host.await(() -> Host.visibleText(dialog()).contains(success));
            assertEquals(format[2], new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            Host.tap(dialog(), "OK");
        }
    }
}
