/*
 * Tests the alarm clock through Robolectric's alarm manager shadow. setAlarm sets a time and a
 * station on the alarm screen and switches the alarm on, and assertScheduledAt reads the next
 * scheduled alarm back. fire() makes the shadow fire that alarm, starts the wake-up screen, and
 * waits until the sticky player state event reports the station playing. The tests then snooze or
 * dismiss the alarm, delete its station first, send the boot broadcast, or rotate the screen while
 * the time picker is open.
 */
package ru.fenvalin.yoradio.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import io.realm.Realm;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.events.PlayerStateEvent;
import ru.fenvalin.yoradio.host.Host;
import ru.fenvalin.yoradio.player.PlayerState;
import ru.fenvalin.yoradio.ui.RadioActivity;
import ru.fenvalin.yoradio.ui.ScreenTest;

/** The alarm clock: set on its screen, fired by the system, snoozed, dismissed, kept over a reboot. */
public class AlarmClockTest extends ScreenTest {
    private ShadowAlarmManager alarms;

    @Before
    public void watchAlarms() {
        alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The user sets 7:30 and Harbor Pop on the alarm screen, switches the alarm on and leaves. */
    private void setAlarm() {
        host.start(new Intent(host.app, RadioActivity.class));
        Activity screen = host.start(new Intent(host.app, AlarmActivity.class));
        screen.findViewById(R.id.timeButton).performClick();
        host.settle();
        // The time button opens a TimePickerDialog, which Robolectric gives back as its latest
        // dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        screen.findViewById(R.id.radioButton).performClick();
        // The station button starts a list for a result, and returnResult hands the tapped station
        // back to the alarm screen.
        Intent select = host.nextStarted();
        Activity list = host.start(select);
        Host.tap(list.getWindow().getDecorView(), "Harbor Pop");
        host.returnResult(screen, select, list);

        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.alarmSwitch).getActionView().performClick();
        screen.onBackPressed();
        host.close(screen);
    }

    private void assertScheduledAt(int hour, int minute) {
        // peek leaves the alarm scheduled; getNextScheduledAlarm, used in the reboot test, removes
        // it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Hour and minute are compared as one string without zero padding, so 7:30 is "7:30" but
        // 7:05 would be "7:5".
        assertEquals(hour + ":" + minute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        // The trigger must lie after now, whatever time of day the test runs.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // Firing the alarm's pending intent must open WakeUpActivity.
        assertEquals(WakeUpActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theAlarmSetOnItsScreenIsScheduledAndScheduledAgainAfterAReboot() {
        setAlarm();
        assertScheduledAt(7, 30);

        // A reboot drops the system's alarms; BOOT_COMPLETED sets it again.
        alarms.getNextScheduledAlarm();
        // Once the one alarm is removed the shadow holds none, so a later alarm can only come from
        // the boot broadcast.
        assertNull(alarms.peekNextScheduledAlarm());
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.settle();
        assertScheduledAt(7, 30);
    }

    /** The system fires the alarm: the wake-up screen opens and plays the alarm's station. */
    private Activity fire() throws InterruptedException {
        setAlarm();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Activity wakeUp = host.start(host.nextStarted());
        assertTrue(Host.visibleText(wakeUp.getWindow().getDecorView()).contains("Harbor Pop"));
        // Playback starts asynchronously, so this waits on the sticky PlayerStateEvent for station
        // 201, the id that the missing-station test deletes.
        host.waitFor(() -> {
            PlayerStateEvent state = EventBus.getDefault().getStickyEvent(PlayerStateEvent.class);
            return state != null && state.state == PlayerState.PLAYING && state.radioId == 201;
        });
        return wakeUp;
    }

    @Test
    public void theFiredAlarmPlaysItsStationAndSnoozeSetsItFifteenMinutesOn() throws Exception {
        Activity wakeUp = fire();
        // now is read before the tap, and the check allows a minute either way of 900,000 ms; a
        // trigger 15 min 20 s on gives |920,000 − 900,000| = 20,000 ms, which passes.
        long now = System.currentTimeMillis();
        Host.tap(wakeUp.getWindow().getDecorView(), host.app.getString(R.string.alarm_snooze));
        long snoozed = alarms.peekNextScheduledAlarm().getTriggerAtMs() - now;
        assertTrue(String.valueOf(snoozed), Math.abs(snoozed - 15 * 60_000) < 60_000);
    }

    @Test
    public void anAlarmWhoseStationIsGoneRingsInstead() throws Exception {
        setAlarm();
        Realm realm = Realm.getDefaultInstance();
        // Removes station 201 after the alarm was set, so the alarm points at a station that no
        // longer exists.
        realm.executeTransaction(r -> r.where(OwnStationRealm.class).equalTo("id", 201L).findAll().deleteAllFromRealm());
        realm.close();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        host.start(host.nextStarted());
        // With the station gone, the player has to end in STOPPED_OUT_OF_ERROR.
        host.waitFor(() -> {
            PlayerStateEvent state = EventBus.getDefault().getStickyEvent(PlayerStateEvent.class);
            return state != null && state.state == PlayerState.STOPPED_OUT_OF_ERROR;
        });
    }

    @Test
    public void aTimePickedAfterTheScreenTurnsIsTaken() {
        host.start(new Intent(host.app, RadioActivity.class));
        Activity screen = host.start(new Intent(host.app, AlarmActivity.class));
        screen.findViewById(R.id.timeButton).performClick();
        host.settle();
        // The rotation recreates the screen while the picker is open, and the time set afterwards
        // has to reach the new screen's button.
        Activity turned = host.rotate(screen);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // startsWith lets any suffix follow the time, such as a day period marker.
        assertTrue(((Button) turned.findViewById(R.id.timeButton)).getText().toString().startsWith("6:45"));
    }

    @Test
    public void dismissingTheAlarmCancelsItAndOpensTheMainScreen() throws Exception {
        Activity wakeUp = fire();
        Host.tap(wakeUp.getWindow().getDecorView(), host.app.getString(R.string.alarm_dismiss));
        // Dismissing leaves no alarm scheduled and starts the main screen next.
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(RadioActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }
}
