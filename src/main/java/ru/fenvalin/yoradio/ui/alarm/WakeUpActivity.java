/*
 * Full-screen alarm screen that turns the display on over the lock screen, holds a wake lock and
 * starts radio playback for the station stored in the alarm. Playback is requested through sticky
 * EventBus commands to the player service. PlayerStateEvent callbacks then restart an idle player,
 * fall back to the system alarm ringtone after a player error, and start vibration. A glow-pad
 * gesture either dismisses the alarm and opens RadioActivity, or snoozes it. Snoozing shows a
 * countdown fragment and closes the screen after a short delay. The wake lock is released only in
 * those two paths.
 */
package ru.fenvalin.yoradio.ui.alarm;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;

import java.text.DateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.alarm.Alarm;
import ru.fenvalin.yoradio.alarm.AlarmHelper;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.events.PlayCommand;
import ru.fenvalin.yoradio.events.PlayerStateEvent;
import ru.fenvalin.yoradio.events.StopEvent;
import ru.fenvalin.yoradio.events.VolumeCommand;
import ru.fenvalin.yoradio.player.PlayerState;
import ru.fenvalin.yoradio.ui.RadioActivity;
import ru.fenvalin.yoradio.util.Extensions;
import ru.fenvalin.yoradio.util.GlideApp;
import ru.fenvalin.yoradio.widget.glowpad.GlowPadView;

import timber.log.Timber;

public class WakeUpActivity extends AppCompatActivity implements GlowPadView.OnTriggerListener {
    /**
     * Delay in milliseconds between showing the snooze message and finishing the activity.
     */
    private static final int SNOOZE_ALERT_DELAY = 3000;

    /**
     * Snooze length passed to AlarmHelper.snooze and shown as minutes in SnoozeFragment.
     */
    private static final int SNOOZE_TIME = 15;

    private Handler snoozeHandler = new Handler();

    private Vibrator vibrator;

    private Alarm alarm;

    private TextView currentTimeView;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set once the user dismisses or snoozes, so a player reporting IDLE afterwards is not
     * restarted.
     */
    private boolean shutUp;
    private GlowPadView glowPadView;
    private KeyguardManager.KeyguardLock keyguardLock;
    private AudioManager audioManager;
    private int oldVolume;
    private Ringtone emergencyRingtone;
    /**
     * True while the fallback ringtone is the active sound, so shutUp knows whether to stop the
     * ringtone or the radio.
     */
    private boolean radioFailed;

    private Runnable snoozeTask = new Runnable() {
        @Override
        public void run() {
            // The wake lock is not reference counted, so this single release frees it no matter
            // how often acquire was called.
            finish();
            wakeLock.release();
        }
    };

    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCurrentTime();
        }
    };
    private Realm realm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("ALARM WakeUp.onCreate()");

        // Set window flags
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        setContentView(R.layout.activity_wake_up);

        realm = Realm.getDefaultInstance();

        RadioApp.getInstance().startPlayerService();

        EventBus.getDefault().register(this);

        // Подготовка к вибрации
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Для получения максимальной громкости
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // While this screen is shown, the hardware volume keys adjust the music stream the radio
        // plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Звук на случай, если радио не проигрывается
        emergencyRingtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));

        alarm = RadioApp.getInstance().getAlarm();
        // May be null if the station is missing; only the logo and name depend on it, and playback
        // is still requested by id.
        OwnStationRealm radio = RadioRepository.findById(realm, alarm.getRadioId());

        // Restores the music-stream level that AlarmFragment saved when the alarm was set, so the
        // radio does not play at whatever level was last used.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alarm.getStreamVolume(), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        PowerManager pMgr = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pMgr.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                getPackageName());
        wakeLock.setReferenceCounted(false);
        // Acquired without a timeout, it stays held until dismiss or snoozeTask releases it.
        wakeLock.acquire();

        currentTimeView = (TextView) findViewById(R.id.currentTime);

        ImageView radioLogoView = (ImageView) findViewById(R.id.radioLogo);

        if ((radio != null) && radio.isValid()) {
            GlideApp.with(this)
                    .load(Extensions.getRadioLogoUrl(this, radio.getId()))
                    .placeholder(AppCompatResources.getDrawable(this, R.drawable.layers_radio_logo_stub))
                    .error(AppCompatResources.getDrawable(this, R.drawable.layers_radio_logo_stub))
                    .into(radioLogoView);
            ((TextView) findViewById(R.id.alarmDescription)).setText(radio.getName());
        }

        glowPadView = (GlowPadView) findViewById((R.id.glow_pad_view));
        glowPadView.setOnTriggerListener(this);
        glowPadView.setShowTargetsOnIdle(true);

        playAlarm(alarm.getRadioId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Через BroadcastReceiver будет обновляться текущее время
        IntentFilter tickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        tickFilter.addAction(Intent.ACTION_TIME_CHANGED);
        tickFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // ACTION_TIME_TICK is only delivered to receivers registered at run time, so the clock is
        // kept current here and the receiver is unregistered again in onPause.
        registerReceiver(timeTickReceiver, tickFilter);
        updateCurrentTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Возвращаем экран блокировки
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        unregisterReceiver(timeTickReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending snoozeTask so it cannot call finish on a destroyed activity.
        snoozeHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        try {
            if (!realm.isClosed()) {
                realm.close();
            }
        } catch (Exception e) {
            Timber.e(e, "Активити попыталась закрыть экземпляр Realm, открытый в другом потоке");
        }
    }

    /**
     * Delivered on the main thread, so the audio, ringtone and vibrator calls run on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlayerStateEvent event) {
        Timber.d("ALARM player state %s", event.state.name());
        // An idle player before the user has reacted means playback stopped or never started, so
        // the play and volume commands are sent again.
        if ((event.state == PlayerState.IDLE) && !shutUp) {
            playAlarm(alarm.getRadioId());
        } else if (event.state == PlayerState.STOPPED_OUT_OF_ERROR) {
            radioFailed = true;
            // Если не удалось запустить радио, проигрываем аварийный звук
            // с громкостью, заданной для будильника
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            // Scales 0..10000 to the alarm stream's steps. For example, 5000 with a maximum of 15
            // gives 7.
            int volume = alarm.getVolume() * maxVolume / 10000;
            // The ringtone goes through STREAM_ALARM, so that stream is set to the alarm's volume;
            // the music-stream level restored in onCreate does not affect it.
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
            if (emergencyRingtone != null) {
                emergencyRingtone.play();
            }
            if (alarm.isVibrate()) {
                startVibrate();
            }
        } else if (event.state == PlayerState.PLAYING) {
            // A later successful start clears the failure flag, so shutUp stops the radio instead
            // of the ringtone.
            radioFailed = false;
            if (alarm.isVibrate()) {
                startVibrate();
            }
        }
    }

    /**
     * Запустить воспроизведение радио и регулировку громкости будильника
     *
     * @param radioId Ид. радио
     */
    private void playAlarm(long radioId) {
        Timber.v("alarm.volume=%d", alarm.getVolume());
        // Sticky posts stay on the bus, so the player service started in onCreate still receives
        // them even if it subscribes after this call. Volume is posted before play.
        EventBus.getDefault().postSticky(new VolumeCommand(alarm.getVolume()));
        EventBus.getDefault().postSticky(new PlayCommand(radioId));
        RadioApp.getInstance().setPlayerVolume(alarm.getVolume());
    }

    private void snooze() {
        shutUp(true);
        AlarmHelper.snooze(this, alarm, SNOOZE_TIME);
        SnoozeFragment sf = SnoozeFragment.instantiate(SNOOZE_TIME);
        FragmentManager fragMgr = getFragmentManager();
        fragMgr.beginTransaction()
                .replace(android.R.id.content, sf)
                .commit();
        snoozeHandler.postDelayed(snoozeTask, SNOOZE_ALERT_DELAY);
    }

    private void dismiss() {
        // A one-shot alarm is disabled after use; a repeating one stays enabled for its next
        // weekday.
        if (!alarm.isRepeatable()) {
            alarm.setEnabled(false);
        }
        RadioApp.getInstance().formatAlarm(alarm);
        // Playback is not stopped here, so the station keeps playing into RadioActivity; only the
        // fallback ringtone, if active, is silenced.
        shutUp(false);
        // Отключаем экран блокировки перед переходом в приложение
        KeyguardManager keyMgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // The keyguard is disabled so RadioActivity opens without the lock screen; onPause
        // re-enables it once this screen leaves the foreground.
        keyguardLock = keyMgr.newKeyguardLock(getPackageName());
        keyguardLock.disableKeyguard();
        Intent intent = new Intent(this, RadioActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        wakeLock.release();
    }

    /**
     * stopPlayback decides whether the radio is stopped via StopEvent; when the ringtone replaced
     * the radio, the ringtone is stopped instead, whatever the argument.
     */
    private void shutUp(boolean stopPlayback) {
        shutUp = true;
        if (radioFailed) {
            if (emergencyRingtone != null) {
                if (emergencyRingtone.isPlaying()) {
                    emergencyRingtone.stop();
                }
            }
        } else {
            if (stopPlayback) {
                EventBus.getDefault().post(new StopEvent());
            }
        }
    }

    private void startVibrate() {
        long[] pattern = new long[]{
                750, // Время отключении вибрации
                1500, // Время включения вибрации
                750,
                1500
        };
        // Repeat index 0 loops the whole pattern until vibrator.cancel() in onPause.
        vibrator.vibrate(pattern, 0);
    }

    private void updateCurrentTime() {
        DateFormat tf = android.text.format.DateFormat.getTimeFormat(this);
        currentTimeView.setText(tf.format(Calendar.getInstance().getTime()));
    }

    // OnTriggerListener
    @Override
    public void onGrabbed(View v, int handle) {
    }

    @Override
    public void onReleased(View v, int handle) {
    }

    @Override
    public void onTrigger(View v, int target) {
        // Targets are told apart by their drawable resource id; any other target does nothing.
        final int resId = glowPadView.getResourceIdForTarget(target);
        switch (resId) {
            case R.drawable.ic_alarm_alert_dismiss:
                dismiss();
                break;
            case R.drawable.ic_alarm_alert_snooze:
                snooze();
                break;
        }
    }

    @Override
    public void onGrabbedStateChange(View v, int handle) {

    }

    @Override
    public void onFinishFinalAnimation() {

    }

    /**
     * Left empty so the back key cannot close the alarm; it must be dismissed or snoozed with the
     * glow pad.
     */
    @Override
    public void onBackPressed() {
    }

    public static class SnoozeFragment extends Fragment {
        public static final String ARG_TIME = "Time";

        public static SnoozeFragment instantiate(int time) {
            // The minutes are stored in the arguments bundle rather than a field so that they
            // survive fragment re-creation.
            Bundle args = new Bundle();
            args.putInt(ARG_TIME, time);
            SnoozeFragment f = new SnoozeFragment();
            f.setArguments(args);
            return f;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            int t = args.getInt(ARG_TIME, 0);
            View cnt = inflater.inflate(R.layout.fragment_snooze, null);
            TextView lblSnoozeTime = (TextView) cnt.findViewById(R.id.snoozeTime);
            // The count fills the formatted string twice: once as the number and once to pick the
            // plural form of the word "minutes" for that count, for example 15.
            lblSnoozeTime.setText(getString(R.string.alarm_snooze_time, t, getResources().getQuantityString(R.plurals.plurals_minutes, t)));
            return cnt;
        }
    }
}
