/*
 * Lets the user edit a single Alarm object held in the `alarm` field, and every control's listener
 * writes its change straight into that object. onCreate picks the alarm: the copy saved under
 * "ALARM" after recreation, or else RadioApp's instance. onCreateView then binds the controls to
 * its values, and onActivityCreated hooks up the on/off switch in the host toolbar. onStart opens
 * a Realm that is used to show the chosen station on the radio button, and onStop closes it. The
 * station picker is started with request code 1, and its "RADIO_ID" reply is handled in
 * onActivityResult. When the host activity is finishing, onStop tidies the repeat flag, records
 * the music stream volume and shows a summary toast.
 */
package ru.fenvalin.yoradio.ui.alarm;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.vk.sdk.SdkUtils;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.Calendar;
import java.util.Locale;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.alarm.Alarm;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.ui.RadioSelectActivity;
import ru.fenvalin.yoradio.ui.TimePickerFragment;
import timber.log.Timber;

/**
 * Фрагмент настроек параметров будильника
 */
public class AlarmSettingsFragment extends Fragment implements AlarmActivity.AlarmProvider {
    /**
     * Working object that every listener below edits; it is set in onCreate before any view
     * exists, so view callbacks can always read it.
     */
    private Alarm alarm;

    private Button timeButton;
    private SwitchCompat repeatSwitch;
    private ViewGroup weekDaysLayout;
    private Button radioButton;

    /**
     * Реакция на изменение состояния кнопки, включающей и отключающей будильник
     */
    private CompoundButton.OnCheckedChangeListener alarmSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            alarm.setEnabled(isChecked);
        }
    };

    /**
     * Seeds the picker with the alarm's current hour and minute; the "timePicker" tag is how
     * onCreate finds this dialog again after recreation.
     */
    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TimePickerFragment timePicker = TimePickerFragment.newInstance(alarm.getHour(), alarm.getMinute(), timeSetListener);
            timePicker.show(getActivity().getSupportFragmentManager(), "timePicker");
        }
    };

    /**
     * Stores the picked time in the alarm and redraws the button text; onCreate also reattaches
     * this listener to a restored picker.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            alarm.setHour(hour);
            alarm.setMinute(minute);
            updateTimeText();
        }
    };

    /**
     * Only the hour and minute are moved into today's Calendar, and the result is formatted with
     * the device's 12/24-hour time format, so hour 19, minute 30 shows in 12-hour form on devices
     * set that way.
     */
    private void updateTimeText() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        calendar.set(Calendar.MINUTE, alarm.getMinute());
        java.text.DateFormat dateFormat = DateFormat.getTimeFormat(getActivity());
        String text = dateFormat.format(calendar.getTime());
        timeButton.setText(text);
    }

    /**
     * Mirrors the repeat switch into the alarm. Turning it on rebuilds and shows the weekday
     * toggles from the alarm's stored days, while turning it off only hides them, so the per-day
     * choices stay in the alarm.
     */
    private CompoundButton.OnCheckedChangeListener repeatListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            alarm.setRepeatable(isChecked);
            if (isChecked) {
                populateWeekDays();
            } else {
                weekDaysLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Логический календарь, используемый для определения первых дней недели, расчета коротких названий дней недели
     */
    private Calendar calendar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the alarm comes from the bundle written in onSaveInstanceState, so
        // edits made before rotation survive instead of being replaced by RadioApp's copy.
        if (savedInstanceState != null) {
            alarm = (Alarm) savedInstanceState.getSerializable("ALARM");
            // A time picker that was open comes back without its listener.
            TimePickerFragment timePicker = (TimePickerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("timePicker");
            if (timePicker != null) {
                timePicker.setListener(timeSetListener);
            }
        } else {
            // On first creation the editor starts from the alarm object RadioApp holds.
            alarm = RadioApp.getInstance().getAlarm();
        }
        // Default notification sound, played as a preview when the volume slider is released;
        // MediaPlayer.create returns null when it cannot prepare the sound, hence the null checks
        // later.
        mediaPlayer = MediaPlayer.create(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Besides labelling days, this default Calendar supplies the locale's first weekday for
        // populateWeekDays.
        calendar = Calendar.getInstance();
    }


    /**
     * Each toggle's tag holds its Calendar weekday constant, which populateWeekDays sets.
     * Unticking the last enabled day flips the repeat switch off, and through repeatListener that
     * clears the repeatable flag and hides the toggles.
     */
    private CompoundButton.OnCheckedChangeListener dayToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer day = (Integer) (buttonView.getTag());
            alarm.setWeekDayEnabled(day, isChecked);
            if (!alarm.hasEnabledWeekDay()) {
                repeatSwitch.setChecked(false);
            }
        }
    };

    /**
     * Fills the toggles in display order: the Nth ToggleButton child gets the Nth entry of the
     * chosen week array. Other child views are skipped and do not advance the index, so the layout
     * must hold no more toggles than the array has entries.
     */
    private void populateWeekDays() {
        weekDaysLayout.setVisibility(View.VISIBLE);
        int[] weekDays;
        // A Sunday-first locale gets the Sunday-first order; every other first weekday falls back
        // to Monday-first.
        if (calendar.getFirstDayOfWeek() == Calendar.SUNDAY) {
            weekDays = Alarm.SUNDAY_START_WEEK;
        } else {
            weekDays = Alarm.MONDAY_START_WEEK;
        }
        int daysCount = 0;
        for (int toggleCounter = 0; toggleCounter < weekDaysLayout.getChildCount(); toggleCounter++) {
            View child = weekDaysLayout.getChildAt(toggleCounter);
            if (child instanceof ToggleButton) {
                // The shared calendar is moved to this weekday only to read its localized long
                // name, and the label is its first letter, so "Monday" becomes "M".
                calendar.set(Calendar.DAY_OF_WEEK, weekDays[daysCount]);
                ToggleButton toggle = (ToggleButton) child;
                String text = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).substring(0, 1);
                toggle.setText(text);
                toggle.setTextOff(text);
                toggle.setTextOn(text);
                // On the first fill, the listener is attached only after setChecked, so the
                // initial states are not pushed back through dayToggleListener.
                toggle.setChecked(alarm.isWeekDayEnabled(weekDays[daysCount]));
                toggle.setTag(weekDays[daysCount]);
                toggle.setOnCheckedChangeListener(dayToggleListener);
                daysCount++;
            }
        }
    }

    /**
     * Целевой объект для фоновой загрузки изображения в кружке, которое отображается на кнопке выбора радиостанции
     */
    private SimpleTarget<Bitmap> logoTarget = new SimpleTarget<Bitmap>() {
        // The loaded bitmap is wrapped with the fragment's resources and shown at its own size to
        // the left of the station button's text.
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    };

    /**
     * Request code 1 identifies this picker's reply in onActivityResult.
     */
    private View.OnClickListener radioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), RadioSelectActivity.class);
            startActivityForResult(intent, 1);
        }
    };
    private CompoundButton.OnCheckedChangeListener vibrateListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            alarm.setVibrate(isChecked);
        }
    };
    /**
     * Only the released position matters; values passed during dragging are ignored.
     */
    private SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The slider runs from 0 to 10000 (see onCreateView). Its value is stored unchanged
            // and divided by 10000 to get MediaPlayer's 0..1 gain, so 2500 plays the preview at
            // 0.25 on both channels.
            alarm.setVolume(seekBar.getProgress());
            final float logarithmicVolume = (float) seekBar.getProgress() / 10000f;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(logarithmicVolume, logarithmicVolume);
                mediaPlayer.start();
            }
        }
    };
    /**
     * Preview player created in onCreate and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragmentContent = (ViewGroup) inflater.inflate(R.layout.fragment_alarm, null);

        timeButton = (Button) fragmentContent.findViewById(R.id.timeButton);

        repeatSwitch = (SwitchCompat) fragmentContent.findViewById(R.id.repeatSwitch);
        weekDaysLayout = (ViewGroup) fragmentContent.findViewById(R.id.cnt_week_days);
        radioButton = (Button) fragmentContent.findViewById(R.id.radioButton);
        SwitchCompat vibrateSwitch = (SwitchCompat) fragmentContent.findViewById(R.id.vibrateSwitch);

        timeButton.setOnClickListener(timeClickListener);
        // timeButton has to be assigned before this call, because updateTimeText writes into it.
        updateTimeText();


        // The initial state is set before the listener is attached, so it does not run
        // repeatListener; the weekday row is shown explicitly just below.
        repeatSwitch.setChecked(alarm.isRepeatable());
        repeatSwitch.setOnCheckedChangeListener(repeatListener);
        //изначально контейнер с чекбоксами дней недели скрыт. Покажем его, если значение является истинным
        if (alarm.isRepeatable()) {
            populateWeekDays();
        }

        radioButton.setOnClickListener(radioClickListener);

        //установим обработчик нажатия на чекбокс вибрации
        vibrateSwitch.setOnCheckedChangeListener(vibrateListener);
        // Here the listener is attached first, so this setChecked may call vibrateListener, which
        // only writes the same value back.
        vibrateSwitch.setChecked(alarm.isVibrate());

        //инициализируем ползунок громкости
        SeekBar volumeSlider = (SeekBar) fragmentContent.findViewById(R.id.volumeSlider);
        // Matches the divisor of 10000 used in volumeListener.
        volumeSlider.setMax(10000);
        volumeSlider.setProgress(alarm.getVolume());
        volumeSlider.setOnSeekBarChangeListener(volumeListener);
        return fragmentContent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The on/off switch sits in the host activity's toolbar menu, so it can only be reached
        // once the activity exists; if the menu has no such item, nothing is bound.
        super.onActivityCreated(savedInstanceState);
        //найдем на экране включатель на панели инструментов
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        MenuItem item = menu.findItem(R.id.alarmSwitch);
        if (item != null) {
            SwitchCompat alarmSwitch = (SwitchCompat) item.getActionView();
            alarmSwitch.setOnCheckedChangeListener(alarmSwitchListener);

            // The listener is already attached, so this may call alarmSwitchListener with the
            // alarm's current enabled value.
            alarmSwitch.setChecked(alarm.isEnabled());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the station picker's OK reply changes the radio; a cancelled pick keeps the current
        // station, and a missing "RADIO_ID" extra reads as 0.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                long newRadioId = data.getLongExtra("RADIO_ID", 0);
                // The button text and logo are reloaded only when the id actually changes.
                if (newRadioId != alarm.getRadioId()) {
                    alarm.setRadioId(newRadioId);
                    updateRadioView();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //контекст realm не сохраняется. Вместо этого изначально заданный экземпляр будильника
        outState.putSerializable("ALARM", alarm);
    }

    /**
     * Доступ к объекту базы данных
     */
    private Realm realm;

    @Override
    public void onStart() {
        super.onStart();
        // The Realm is open only while the fragment is started; updateRadioView depends on it.
        realm = Realm.getDefaultInstance();
        updateRadioView();
    }

    @Override
    public void onStop() {
        super.onStop();
        //сохранение выполняется только тогда, когда активность завершается
        if (getActivity().isFinishing()) {
            // A repeatable alarm with no weekday ticked is stored as non-repeating.
            if (!alarm.hasEnabledWeekDay()) {
                alarm.setRepeatable(false);
            }
            //если настройка будильника заканчивается, сохраним текущую начальную громкость
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // Records the current music-stream volume in the alarm.
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            alarm.setStreamVolume(currentVolume);
            // The toast text comes from RadioApp's formatting of the finished alarm.
            String alarmOnOffMessage = RadioApp.getInstance().formatAlarm(alarm);
            Toast.makeText(getActivity(), alarmOnOffMessage, Toast.LENGTH_SHORT).show();
        }
        // Closing is attempted on every stop; any exception from close is only logged.
        try {
            if (!realm.isClosed()) {
                realm.close();
            }
        } catch (Exception ex) {
            Timber.e(ex, "Фрагмент попытался закрыть экземпляр Realm, открытый в другом потоке");
        }
    }

    /**
     * Reads the alarm's station from the Realm, so it may only run between onStart and onStop. If
     * the station is missing or no longer valid, the button keeps its previous text and icon.
     */
    private void updateRadioView() {
        OwnStationRealm radio = RadioRepository.getRadio(realm, alarm.getRadioId());
        if (radio != null && RealmObject.isValid(radio)) {
            radioButton.setText(radio.getName());
            //размер иконки на кнопке
            final int logoSize = getResources().getDimensionPixelSize(R.dimen.alarm_radio_logo_size);
            //запускаем загрузку изображения в кружке, который отображается на кнопке выбора радиостанции
            SdkUtils.getAppComponentFromFragment(this).asBitmap().load(radio.getImageUrl())
                    .placeholder(AppCompatResources.getDrawable(getActivity(), R.drawable.layers_radio_logo_stub))
                    .override(logoSize, logoSize)
                    .into(logoTarget);
        }
    }

    /**
     * Возвращает установки текущего экземпляра будильника
     *
     * @return текущее состояние будильника
     */
    @Override
    public Alarm getAlarm() {
        // Hands out the same working object that the controls edit, so callers see every change
        // made on this screen.
        return alarm;
    }
}
