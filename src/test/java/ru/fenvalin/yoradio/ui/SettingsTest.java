/*
 * Checks the two settings for keeping the screen on and for stopping when the headphones are
 * unplugged. It checks their defaults (off and on), that they keep a changed state when the page
 * is opened again, and that they change what the player does. The helpers open the page through
 * the drawer, read a switch's check box, start a station, and send the unplug broadcast.
 */
package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.os.PowerManager;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.host.Host;

/** The common page of the settings, opened from the menu drawer, and what it does to playback. */
public class SettingsTest extends ScreenTest {
    private static final String KEEP_SCREEN_ON = "Не выключать экран в плеере";
    private static final String STOP_WHEN_NOISY = "Останавливать при отключении наушников";
    private Activity openSettings(Activity main) {
        user.chooseInMenuDrawer(main, "Настройки");
        return host.start(host.nextStarted());
    }

    private static boolean checked(Activity settings, String title) {
        View row = User.shown(settings.getWindow().getDecorView(), title);
        // Climbs from the title's text view to its first clickable ancestor, the preference row,
        // which holds the platform's check box id.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        return ((CompoundButton) row.findViewById(android.R.id.checkbox)).isChecked();
    }

    private static boolean playing(Activity main) {
        // The tests take a visible now-playing button as the sign that a station plays.
        return main.findViewById(R.id.nowPlayingButton).getVisibility() == View.VISIBLE;
    }

    /** The user plays a station from the list by a long tap. */
    private void play(Activity main, String station) {
        user.longTap(main, station);
        assertTrue(playing(main));
        // Playback starts asynchronously, so this waits, with a limit of 30, for the player
        // session to report STATE_PLAYING; each step is null-checked because the session and its
        // state appear later.
        assertTrue(Host.await(() -> host.playerSession() != null && host.playerSession().getPlaybackState() != null
                && host.playerSession().getPlaybackState().getState() == PlaybackState.STATE_PLAYING, 30));
    }

    /** The headphones are pulled out; whether the station still plays. */
    private boolean unplug(Activity main) {
        // The platform sends this broadcast when audio is about to move to the speaker, as when
        // headphones are pulled out; drawing frames lets the screen show the result.
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        host.drawFrames(main);
        return playing(main);
    }

    /** The player service's screen lock, the last wake lock made. */
    private static boolean screenKeptOn() {
        // Robolectric keeps the last wake lock made; no lock, or one not held, means the screen is
        // not kept on.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        return lock != null && lock.isHeld();
    }

    @Test
    public void keepScreenOnAndStopWhenNoisyAreStoredAndActOnThePlayer() {
        Activity main = startMain();
        play(main, "Harbor Pop");
        assertFalse(screenKeptOn());
        // With the default settings, unplugging stops playback.
        assertFalse(unplug(main));

        Activity settings = openSettings(main);
        assertFalse(checked(settings, KEEP_SCREEN_ON));
        assertTrue(checked(settings, STOP_WHEN_NOISY));
        // Each tap flips one switch, and the page stores the new value.
        user.tap(settings, KEEP_SCREEN_ON);
        user.tap(settings, STOP_WHEN_NOISY);

        // A fresh settings page reads the stored values, so this proves they were saved.
        Activity again = openSettings(main);
        assertTrue(checked(again, KEEP_SCREEN_ON));
        assertFalse(checked(again, STOP_WHEN_NOISY));
        // A second station is played, and it must now hold the screen on and keep playing when
        // unplugged.
        play(main, "Route Rock");
        assertTrue(screenKeptOn());
        assertTrue(unplug(main));
    }
}
