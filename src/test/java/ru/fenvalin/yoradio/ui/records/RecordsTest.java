/*
 * Tests recording and the records screen against a YoRadio folder in the public music directory,
 * with storage permissions granted before each test. One test records the same track twice and
 * expects two files named after station, artist and title, the second with a (1) suffix. The other
 * writes a short MP3 by hand and plays it from the records screen. It then swipes the record away
 * and undoes, and swipes again until the file is deleted.
 */
package ru.fenvalin.yoradio.ui.records;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.host.Host;
import ru.fenvalin.yoradio.ui.RadioActivity;
import ru.fenvalin.yoradio.ui.ScreenTest;

/** Recording a playing station from the player, and the records screen the drawer opens. */
public class RecordsTest extends ScreenTest {
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "YoRadio");

    @Before
    public void grantStorage() {
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private String[] records() {
        String[] names = folder.list();
        // File.list gives names in no set order, so they are sorted; "Pier Seven (1).mp3" sorts
        // first because a space comes before a dot.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void recordsOfAPlayingStationEachGetAFileOfTheirOwnWithOneExtension() throws Exception {
        Activity main = host.start(new Intent(host.app, RadioActivity.class));
        Host.tap(main.getWindow().getDecorView(), "Harbor Pop");
        Activity player = host.start(host.nextStarted());
        View record = player.findViewById(R.id.recordBtn);
        // Recording waits until the button is enabled and the track title shows, since the file
        // name is built from it.
        host.await(() -> record.isEnabled() && Host.visibleText(player.getWindow().getDecorView()).contains("Pier Seven"));

        // Two takes of one track share a base name, which is what forces the numbered second name.
        for (int take = 0; take < 2; take++) {
            record.performClick();
            host.await(record::isSelected);
            // Every file in the folder must hold data before the take is stopped.
            host.await(() -> Arrays.stream(folder.listFiles()).allMatch(file -> file.length() > 0));
            record.performClick();
            host.await(() -> !record.isSelected());
        }
        assertArrayEquals(new String[]{"Harbor Pop - The Harbor Lights - Pier Seven (1).mp3",
                "Harbor Pop - The Harbor Lights - Pier Seven.mp3"}, records());
    }

    @Test
    public void theDrawerOpensTheRecordsWhichPlayBackAndGoBySwipeUnlessUndone() throws Exception {
        // A record of 5 s: silent MP3 frames of 128 kbit/s at 44.1 kHz, 417 bytes each.
        folder.mkdirs();
        File take = new File(folder, "Metro Talk - Evening Edition.mp3");
        try (FileOutputStream out = new FileOutputStream(take)) {
            // 192 frames of 417 bytes make 80,064 bytes, and at 128 kbit/s (16,000 bytes a second)
            // that is about 5.0 s, which the screen shows as 00:05.
            for (int frame = 0; frame < 192; frame++) {
                // Only the first three bytes of each frame are set, and the rest stay zero.
                byte[] bytes = new byte[417];
                bytes[0] = (byte) 0xFF;
                bytes[1] = (byte) 0xFB;
                bytes[2] = (byte) 0x90;
                out.write(bytes);
            }
        }
        Activity main = host.start(new Intent(host.app, RadioActivity.class));
        NavigationView drawer = main.findViewById(R.id.navigation);
        drawer.getMenu().performIdentifierAction(R.id.records, 0);
        Activity records = host.start(host.nextStarted());
        View screen = records.getWindow().getDecorView();

        Host.tap(screen, take.getName());
        TextView position = records.findViewById(R.id.trackPositionText);
        // The duration must read 00:05 and the position must have moved past 00:00, which shows
        // the record plays back.
        host.await(() -> "00:05".contentEquals(((TextView) records.findViewById(R.id.trackDurationText)).getText())
                && position.getText().length() > 0 && !"00:00".contentEquals(position.getText()));

        RecyclerView list = records.findViewById(R.id.recordsList);
        // Swiping the first row removes it and offers a restore action in a snackbar.
        Host.swipe(list.getChildAt(0));
        String restore = records.getString(R.string.action_restore_snack_action);
        host.await(() -> Host.visibleText(screen).contains(restore));
        Host.tap(screen, restore);
        // Undoing brings the one row back.
        host.await(() -> list.getChildCount() == 1);
        // The delete was due 5 s after the swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The main looper's clock has moved 6 s, past the delete's due time, so the file still
        // existing shows that the undo cancelled the delete.
        assertTrue(take.exists());
        Host.swipe(list.getChildAt(0));
        // Without an undo, the second swipe's delete runs and the file goes.
        host.await(() -> !take.exists());
    }
}
