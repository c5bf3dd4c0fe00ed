/*
 * Lets the user edit the single app alarm: its time, repeat weekdays, radio station, vibration and
 * volume. Each control's listener writes straight into the in-memory Alarm, which survives
 * re-creation through the saved-state bundle. The edits are only handed to RadioApp.setAlarm in
 * onStop, and only when the activity is finishing. A Realm instance opened in onStart and closed
 * in onStop backs the station lookup that fills the radio button's name and logo. A short
 * notification sound plays each time the volume slider is released, so the level can be heard.
 */
package ru.fenvalin.yoradio.ui.alarm;

import android.app.Activity;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Locale;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.alarm.Alarm;
import ru.fenvalin.yoradio.db.RadioRepository;
import ru.fenvalin.yoradio.db.model.RadioRealm;
import ru.fenvalin.yoradio.ui.RadioSelectActivity;
import ru.fenvalin.yoradio.ui.TimePickerFragment;
import ru.fenvalin.yoradio.util.Extensions;
import ru.fenvalin.yoradio.util.GlideApp;

import timber.log.Timber;

public class AlarmFragment extends Fragment implements AlarmActivity.AlarmProvider {
    public static final String TAG = "AlarmFragment";

    /**
     * Request code for the station picker; onActivityResult ignores results for any other code.
     */
    private static final int REQUEST_RADIO_SELECT = 1;

    private static final String STATE_ALARM = "ALARM";

    private Realm realm;

    /**
     * Working copy of the alarm that every listener mutates; it reaches RadioApp only when the
     * activity finishes.
     */
    private Alarm alarm;

    private Button timeButton;
    private SwitchCompat repeatSwitch;
    private ViewGroup cntWeekDays;
    private Button radioButton;

    /**
     * Reused by showWeekDays to turn weekday constants into localized names; its first day of week
     * decides the button order.
     */
    private Calendar calendar;

    /**
     * Plays the default notification sound at the chosen volume; it is null if MediaPlayer.create
     * fails, and it is released in onDestroy.
     */
    private MediaPlayer volumeTestPlayer;

    private CompoundButton.OnCheckedChangeListener onEnableChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            alarm.setEnabled(isChecked);
        }
    };

    private View.OnClickListener onTimeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TimePickerFragment.create(alarm.getHour(), alarm.getMinute(), onTimeSetListener)
                    .show(getFragmentManager(), "timePicker");
        }
    };

    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            alarm.setHour(hourOfDay);
            alarm.setMinute(minute);
            updateAlarmTime();
        }
    };

    private CompoundButton.OnCheckedChangeListener onRepeatChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            alarm.setRepeatable(isChecked);
            if (isChecked) {
                showWeekDays();
            } else {
                hideWeekDays();
            }
        }
    };

    /**
     * The tag set in showWeekDays holds the Calendar weekday constant for the button. When the
     * last enabled day is cleared, unchecking the repeat switch fires onRepeatChange, which turns
     * repeat off and hides the weekday row.
     */
    private CompoundButton.OnCheckedChangeListener onDayChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int day = (int) buttonView.getTag();
            alarm.setWeekDayEnabled(day, isChecked);
            if (!alarm.hasEnabledWeekDay()) {
                repeatSwitch.setChecked(false);
            }
        }
    };

    /**
     * Glide delivers the logo asynchronously; the bitmap or the error drawable becomes the left
     * compound drawable of the radio button.
     */
    private SimpleTarget<Bitmap> radioLogoTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            radioButton.setCompoundDrawablesWithIntrinsicBounds(errorDrawable, null, null, null);
        }
    };

    private View.OnClickListener onRadioClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), RadioSelectActivity.class);
            startActivityForResult(intent, REQUEST_RADIO_SELECT);
        }
    };

    private CompoundButton.OnCheckedChangeListener onVibrateChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            alarm.setVibrate(isChecked);
        }
    };

    /**
     * Only the release of the slider is handled, so the alarm is updated and the sound replayed
     * once per drag rather than on every progress step.
     */
    private SeekBar.OnSeekBarChangeListener onVolumeChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            alarm.setVolume(seekBar.getProgress());

            // The slider range is 0..10000 (see onCreateView), mapped to MediaPlayer's 0..1 scale:
            // for example, progress 2500 gives 0.25f on both channels.
            float volume = seekBar.getProgress() / 10000.0F;
            if (volumeTestPlayer != null) {
                volumeTestPlayer.setVolume(volume, volume);
                volumeTestPlayer.start();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle holds the edited but unsaved alarm, so a configuration change does not
        // fall back to RadioApp's stored alarm.
        if (savedInstanceState != null) {
            alarm = (Alarm) savedInstanceState.getSerializable(STATE_ALARM);
        } else {
            alarm = RadioApp.getInstance().getAlarm();
        }
        volumeTestPlayer = MediaPlayer.create(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        calendar = Calendar.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup cnt = (ViewGroup) inflater.inflate(R.layout.fragment_alarm, null);
        timeButton = (Button) cnt.findViewById(R.id.timeButton);
        repeatSwitch = (SwitchCompat) cnt.findViewById(R.id.repeatSwitch);
        cntWeekDays = (ViewGroup) cnt.findViewById(R.id.cnt_week_days);
        radioButton = (Button) cnt.findViewById(R.id.radioButton);

        SwitchCompat vibrateSwitch = (SwitchCompat) cnt.findViewById(R.id.vibrateSwitch);

        timeButton.setOnClickListener(onTimeClick);
        updateAlarmTime();

        // The checked state is set before the listener is attached, so onRepeatChange is not
        // triggered here and the week row is shown explicitly instead.
        repeatSwitch.setChecked(alarm.isRepeatable());
        repeatSwitch.setOnCheckedChangeListener(onRepeatChange);
        if (alarm.isRepeatable()) {
            showWeekDays();
        }

        radioButton.setOnClickListener(onRadioClick);

        // The listener is attached before setChecked, so this call writes the alarm's own vibrate
        // value back through onVibrateChange.
        vibrateSwitch.setOnCheckedChangeListener(onVibrateChange);
        vibrateSwitch.setChecked(alarm.isVibrate());

        SeekBar volumeSlider = (SeekBar) cnt.findViewById(R.id.volumeSlider);
        volumeSlider.setMax(10000);
        volumeSlider.setProgress(alarm.getVolume());
        volumeSlider.setOnSeekBarChangeListener(onVolumeChanged);

        return cnt;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The enable switch is the action view of a menu item in the hosting activity's toolbar,
        // so it can only be reached once the activity exists. If the item is absent, the enabled
        // flag is left unchanged.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        MenuItem switcherItem = menu.findItem(R.id.alarmSwitch);
        if (switcherItem != null) {
            SwitchCompat alarmSwitch = (SwitchCompat) switcherItem.getActionView();
            alarmSwitch.setOnCheckedChangeListener(onEnableChange);
            alarmSwitch.setChecked(alarm.isEnabled());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_ALARM, alarm);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must be opened before loadRadioLogoAndName, which queries this instance; it is closed
        // again in onStop.
        realm = Realm.getDefaultInstance();

        loadRadioLogoAndName();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saving happens only when the screen is really being left, not on a rotation or when it
        // is covered by the station picker. A repeating alarm with no weekday selected is stored
        // as non-repeating.
        if (getActivity().isFinishing()) {
            if (!alarm.hasEnabledWeekDay()) {
                alarm.setRepeatable(false);
            }

            AudioManager audioMgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // The current music-stream volume is stored with the alarm; WakeUpActivity restores
            // this exact level on STREAM_MUSIC when the alarm fires.
            alarm.setStreamVolume(audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC));

            // setAlarm returns the message text that is shown to the user in the toast.
            String result = RadioApp.getInstance().setAlarm(alarm);

            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
        }

        try {
            if (!realm.isClosed()) {
                realm.close();
            }
        } catch (Exception e) {
            Timber.e(e, "Фрагмент попытался закрыть экземпляр Realm, открытый в другом потоке");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (volumeTestPlayer != null) {
            volumeTestPlayer.release();
        }
    }

    @Override
    public Alarm getAlarm() {
        return alarm;
    }

    /**
     * Обновить время будильника на кнопке установки времени
     */
    private void updateAlarmTime() {
        // Only hour and minute are set; the date part of the current calendar is irrelevant
        // because only the time is formatted.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        time.set(Calendar.MINUTE, alarm.getMinute());
        // Вывод времени приводим в соответствие с настройками системы
        // (12- или 24-часовой формат)
        java.text.DateFormat fmt = DateFormat.getTimeFormat(getActivity());
        timeButton.setText(fmt.format(time.getTime()));
    }

    /**
     * Binds each ToggleButton child in order to the next weekday constant. Non-toggle children are
     * skipped and do not advance idx.
     */
    private void showWeekDays() {
        cntWeekDays.setVisibility(View.VISIBLE);

        int[] days;
        // Порядок дней недели зависит от первого дня недели в текущей локали
        if (calendar.getFirstDayOfWeek() == Calendar.SUNDAY) {
            days = Alarm.SUNDAY_START_WEEK;
        } else {
            days = Alarm.MONDAY_START_WEEK;
        }

        int cnt = cntWeekDays.getChildCount();
        int idx = 0;
        for (int i = 0; i < cnt; i++) {
            View v = cntWeekDays.getChildAt(i);
            if (v instanceof ToggleButton) {
                calendar.set(Calendar.DAY_OF_WEEK, days[idx]);
                ToggleButton btn = (ToggleButton) v;
                // The button label is the first letter of the localized full weekday name.
                String s = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).substring(0, 1);
                btn.setText(s);
                btn.setTextOff(s);
                btn.setTextOn(s);
                btn.setChecked(alarm.isWeekDayEnabled(days[idx]));
                btn.setTag(days[idx]);
                btn.setOnCheckedChangeListener(onDayChanged);
                idx++;
            }
        }
    }

    private void hideWeekDays() {
        cntWeekDays.setVisibility(View.GONE);
    }

    private void loadRadioLogoAndName() {
        // If the stored station is not found or its Realm object is no longer valid, the button
        // keeps its current text and no logo is loaded.
        RadioRealm radio = RadioRepository.getById(realm, alarm.getRadioId());
        if ((radio != null) && radio.isValid()) {
            radioButton.setText(radio.getName());
            // The same pixel size is used for width and height, so the logo is requested as a
            // square.
            int _20dp = getResources().getDimensionPixelSize(R.dimen.alarm_radio_logo_size);
            GlideApp.with(this)
                    .asBitmap()
                    .load(Extensions.getRadioLogoUrl(getActivity(), radio.getId()))
                    .error(AppCompatResources.getDrawable(getActivity(), R.drawable.layers_radio_logo_stub))
                    .override(_20dp, _20dp)
                    .into(radioLogoTarget);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RADIO_SELECT) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra yields 0. The name and logo are reloaded only when the chosen
                // station differs from the current one.
                long id = data.getLongExtra("RADIO_ID", 0);
                if (id != alarm.getRadioId()) {
                    alarm.setRadioId(id);
                    loadRadioLogoAndName();
                }
            }
        }
    }
}
