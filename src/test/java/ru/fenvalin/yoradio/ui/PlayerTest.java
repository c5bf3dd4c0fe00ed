/*
 * Plays stations opened from the main screen and follows the player's media session from
 * host.playerSession through play and stop, a refused stream, the quality choice, equalizer gains,
 * the sleep timer, buffer settings, complaints and the ad. Most checks either poll the session's
 * playback state or the server's requests with Host.await, or run the main looper forward with
 * Robolectric's shadow to get past dialog and timer delays. What the player set is read back from
 * BASS's config and from its static "effects" map. Each test begins on a new main screen from
 * openMain.
 */
package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.un4seen.bass.BASS;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.host.Host;
import ru.fenvalin.yoradio.player.Equalizer;

/** The player, from a station tapped on the main screen; the streams come from the stand-in server. */
public class PlayerTest extends ScreenTest {
    /**
     * The main screen each test starts from; stations and drawer items are tapped on it.
     */
    private Activity main;

    /** Leaving every screen, the player too, is part of each test (ScreenTest's tearDown). */
    @Before
    public void openMain() {
        main = startMain();
    }

    /**
     * Tapping a station name must request PlayerActivity, and that request is then started through
     * host.
     */
    private Activity openStation(String name) {
        Host.tap(main.getWindow().getDecorView(), name);
        Intent player = host.nextStarted();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        return host.start(player);
    }

    /**
     * Returns only once the session reports STATE_PLAYING, and fails if it does not within the
     * await limit of 30.
     */
    private Activity playing(String name) {
        Activity player = openStation(name);
        awaitState(PlaybackState.STATE_PLAYING);
        return player;
    }

    /**
     * Opens the drawer without animation and runs the looper a second so its items can be tapped,
     * then starts whatever activity the tapped item asks for.
     */
    private Activity openFromDrawer(String item) {
        ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.tap(main.getWindow().getDecorView(), item);
        return host.start(host.nextStarted());
    }

    private MediaController session() {
        return host.playerSession();
    }

    /**
     * Gives -1 when there is no session yet or it has no state; no PlaybackState constant is -1,
     * so a wait for a real state keeps polling.
     */
    private int state() {
        MediaController session = session();
        return session == null || session.getPlaybackState() == null ? -1 : session.getPlaybackState().getState();
    }

    /**
     * The failure message holds the last seen state and the wanted one, for example "state 6, not
     * 3" when the stream is still buffering instead of playing.
     */
    private void awaitState(int state) {
        assertTrue("state " + state() + ", not " + state, Host.await(() -> state() == state, 30));
    }

    private static String shown(Activity activity) {
        return Host.visibleText(activity.getWindow().getDecorView());
    }

    private static void awaitShown(Activity activity, String text) {
        assertTrue(shown(activity), Host.await(() -> shown(activity).contains(text), 20));
    }

    /**
     * Sends a down event and then an up event, so the view gets a complete key press.
     */
    private static void key(View view, int code) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void aTappedStationPlaysWithItsTitleAndNotificationTheButtonStopsAndPlaysAndARefusedStreamEndsInError() {
        Activity player = openStation("Harbor Pop");
        // Headphones unplugged while the stream still buffers stop it.
        assertTrue(Host.await(() -> state() == PlaybackState.STATE_BUFFERING && session().getPlaybackState().getBufferedPosition() > 0, 30));
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        awaitState(PlaybackState.STATE_STOPPED);

        player.findViewById(R.id.playBtn).performClick();
        awaitState(PlaybackState.STATE_PLAYING);
        // The station id travels in the session metadata under an app-specific key; 201 is "Harbor
        // Pop", whose stream path is "stream/201" in the quality test.
        assertEquals(201, session().getMetadata().getLong("ru.fenvalin.yoradio.radio_id"));
        awaitShown(player, "The Harbor Lights - Pier Seven");
        awaitShown(player, "128 кбит/с");
        // Notification 1 is read, and its title must follow the stream's current track, not the
        // station name.
        Notification notification = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("The Harbor Lights - Pier Seven", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        player.findViewById(R.id.playBtn).performClick();
        awaitState(PlaybackState.STATE_STOPPED);
        player.findViewById(R.id.playBtn).performClick();
        awaitState(PlaybackState.STATE_PLAYING);
        // Stopped while it still connects, the station stays stopped.
        player.findViewById(R.id.playBtn).performClick();
        awaitState(PlaybackState.STATE_STOPPED);
        // One looper pass lets the play start connecting, and the stop comes before it connects;
        // the 3-second await then expects the state never to leave STATE_STOPPED.
        player.findViewById(R.id.playBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.playBtn).performClick();
        awaitState(PlaybackState.STATE_STOPPED);
        assertFalse(Host.await(() -> state() != PlaybackState.STATE_STOPPED, 3));

        // Making the next station's stream path fail turns its start into STATE_ERROR instead of
        // playing.
        host.server.fail("stream/202");
        openStation("Route Rock");
        awaitState(PlaybackState.STATE_ERROR);
    }

    @Test
    public void aChosenQualityIsStoredAndRestartsTheStreamAndAStationWithoutItPlaysNormal() {
        Activity player = playing("Harbor Pop");
        player.findViewById(R.id.cnt_quality).performClick();
        // The looper runs a second so the quality dialog is up before its option is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Высокое");
        // Choosing "Высокое" restarts the stream on the "-hi" path of the same station.
        assertTrue(Host.await(() -> host.server.getRequests().contains("GET /stream/201-hi"), 20));

        // The choice is stored, so "Route Rock" asks for "stream/202-hi" at once, while "Metro
        // Talk" asks for plain "stream/203", as a station without that quality plays normal.
        openStation("Route Rock");
        assertTrue(Host.await(() -> host.server.getRequests().contains("GET /stream/202-hi"), 20));
        openStation("Metro Talk");
        assertTrue(Host.await(() -> host.server.getRequests().contains("GET /stream/203"), 20));
    }

    /** The newest effect at the frequency is that of the channel now playing. */
    private static float gain(int frequency) {
        // The map is keyed by effect handle, and the largest handle at the frequency is taken as
        // the newest; for example, handles 3 and 7 both set at the same frequency give the gain of
        // handle 7.
        Map<Integer, BASS.BASS_DX8_PARAMEQ> effects = ReflectionHelpers.getStaticField(BASS.class, "effects");
        int handle = 0;
        for (Map.Entry<Integer, BASS.BASS_DX8_PARAMEQ> effect : effects.entrySet()) {
            if (effect.getValue().fCenter == frequency && effect.getKey() > handle) {
                handle = effect.getKey();
            }
        }
        return effects.get(handle).fGain;
    }

    @Test
    public void aBandChangeReachesThePlayersEffectsAndEachSliderGivesItsGainFromTheStart() {
        Activity player = playing("Harbor Pop");
        player.findViewById(R.id.eqButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Several dialogs may be shown at once, so the last one that holds the enable switch is
        // taken as the equalizer.
        Dialog equalizer = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            equalizer = dialog.findViewById(R.id.eqEnableSwitch) != null ? dialog : equalizer;
        }
        equalizer.findViewById(R.id.eqEnableSwitch).performClick();
        // The user touches the first slider at the end of its track and lets go.
        SeekBar first = equalizer.findViewById(R.id.eq_slider_1);
        long now = SystemClock.uptimeMillis();
        // A down event and an up event at the same point, one pixel inside the right end, set the
        // first slider near its maximum without a drag.
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, first.getWidth() - 1, first.getHeight() / 2f, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, first.getWidth() - 1, first.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        int[] sliders = {R.id.eq_slider_1, R.id.eq_slider_2, R.id.eq_slider_3, R.id.eq_slider_4, R.id.eq_slider_5,
                R.id.eq_slider_6, R.id.eq_slider_7, R.id.eq_slider_8, R.id.eq_slider_9, R.id.eq_slider_10};
        for (int band = 0; band < sliders.length; band++) {
            SeekBar slider = equalizer.findViewById(sliders[band]);
            // The middle of a slider is 0 dB; an untouched slider sits there from the first start.
            if (band == 0) {
                // Only the first band leaves the middle, and the other nine stay at max / 2.
                assertNotEquals(slider.getMax() / 2, slider.getProgress());
            } else {
                assertEquals(slider.getMax() / 2, slider.getProgress());
            }
            // Each gain must equal progress minus the middle with no tolerance; for example, with
            // a max of 30, a progress of 30 gives 15 and a progress of 15 gives 0.
            assertEquals(slider.getProgress() - slider.getMax() / 2, gain(Equalizer.FREQUENCIES[band]), 0);
        }
    }

    /** Runs the player's clock until the sleep timer lowers the volume; gives the time it took. */
    private long idleUntilTheVolumeFalls() {
        // Advances one second at a time while the stream volume stays at 10000, BASS's full global
        // stream volume, and gives up after 16 minutes of clock time.
        long started = SystemClock.uptimeMillis();
        while (BASS.BASS_GetConfig(BASS.BASS_CONFIG_GVOL_STREAM) == 10000 && SystemClock.uptimeMillis() - started < 16 * 60_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return SystemClock.uptimeMillis() - started;
    }

    @Test
    public void theSleepTimerFadesAndStopsThePlayerAndCancelledKeepsItPlaying() {
        playing("Harbor Pop");
        Activity sleep = openFromDrawer("Таймер сна");
        View startStop = sleep.findViewById(R.id.fab_startStop);

        // Started and cancelled straight away, the timer must not touch the player even after 16
        // minutes.
        startStop.performClick();
        startStop.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertEquals(PlaybackState.STATE_PLAYING, state());
        assertEquals(10000, BASS.BASS_GetConfig(BASS.BASS_CONFIG_GVOL_STREAM));

        // Cancelled while the volume falls, the timer gives the volume back.
        startStop.performClick();
        idleUntilTheVolumeFalls();
        startStop.performClick();
        assertEquals(PlaybackState.STATE_PLAYING, state());
        assertEquals(10000, BASS.BASS_GetConfig(BASS.BASS_CONFIG_GVOL_STREAM));

        // 15 minutes by default; the volume falls over the last 15 seconds, then the player stops.
        startStop.performClick();
        // More than 14 minutes pass before the volume first drops, and the player still plays
        // while it fades.
        assertTrue(idleUntilTheVolumeFalls() > 14 * 60_000);
        assertEquals(PlaybackState.STATE_PLAYING, state());
        // Twenty more seconds cover the rest of the fade; after the stop the stream volume is back
        // at 10000 for the next play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(PlaybackState.STATE_STOPPED, state());
        assertEquals(10000, BASS.BASS_GetConfig(BASS.BASS_CONFIG_GVOL_STREAM));
    }

    @Test
    public void bufferSizesSetInTheSettingsReachThePlayer() {
        Activity settings = openFromDrawer("Настройки");
        // Tapping "Плеер" opens the player preferences, and the first two shown seek bars are the
        // ones moved below.
        Host.tap(settings.getWindow().getDecorView(), "Плеер");
        List<SeekBar> bars = new ArrayList<>();
        collect(settings.getWindow().getDecorView(), bars);
        // Four right presses on each bar raise both stored values; the assert only needs network
        // above 5000 and output above 500.
        for (int i = 0; i < 4; i++) {
            key(bars.get(0), KeyEvent.KEYCODE_DPAD_RIGHT);
            key(bars.get(1), KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        int network = PreferenceManager.getDefaultSharedPreferences(host.app).getInt(host.app.getString(R.string.pref_key_player_network_buffer_length), 0);
        int output = PreferenceManager.getDefaultSharedPreferences(host.app).getInt(host.app.getString(R.string.pref_key_player_out_buffer_length), 0);
        assertTrue(network + " " + output, network > 5000 && output > 500);

        openStation("Harbor Pop");
        awaitState(PlaybackState.STATE_BUFFERING);
        // Both values are read once the stream buffers, so the player must have set them from the
        // stored preferences when it started.
        assertEquals(network, BASS.BASS_GetConfig(BASS.BASS_CONFIG_NET_BUFFER));
        assertEquals(output, BASS.BASS_GetConfig(BASS.BASS_CONFIG_BUFFER));
    }

    /**
     * Walks the view tree depth first and collects shown SeekBars; a SeekBar's own children are
     * not searched.
     */
    private static void collect(View view, List<SeekBar> bars) {
        if (view instanceof SeekBar && view.isShown()) {
            bars.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), bars);
            }
        }
    }

    @Test
    public void aComplaintAboutAFailingStationReachesTheServerAndIsShownAndWhilePlayingIsRefused() {
        // A complaint is only taken while the station fails, so the stream is made to fail first.
        host.server.fail("stream/202");
        Activity player = openStation("Route Rock");
        awaitState(PlaybackState.STATE_ERROR);
        ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_send_complaint, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Пожаловаться");
        // The server must record the id 202 of the failing station.
        assertTrue(Host.await(() -> host.server.getComplaints().contains(202L), 20));
        awaitShown(player, "Жалоба отправлена");

        // With the stream healed and "Harbor Pop" playing, the same menu action is refused with a
        // message.
        host.server.heal("stream/202");
        player = playing("Harbor Pop");
        ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_send_complaint, 0);
        awaitShown(player, "Пожаловаться можно, когда станция не играет из-за ошибки");
    }

    @Test
    public void thePlayerShowsAnAdWhileAdsAreOn() {
        Activity player = openStation("Harbor Pop");
        // The ad asks for consent first.
        Dialog consent = ShadowDialog.getLatestDialog();
        // Agreeing with "Согласен" lets the ad load into adContainer, which must be shown and hold
        // a child within the limit of 20.
        Host.tap(consent.getWindow().getDecorView(), "Согласен");
        ViewGroup ad = player.findViewById(R.id.adContainer);
        assertTrue(Host.await(() -> ad.isShown() && ad.getChildCount() > 0, 20));
    }
}
