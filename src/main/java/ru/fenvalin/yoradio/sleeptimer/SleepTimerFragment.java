/*
 * Sleep-timer screen. The user picks a duration either on a circular slider that snaps to fixed
 * steps (5 min to 1439 min) or with a time picker that sets the exact time left until a chosen
 * clock time. The start/stop button posts SleepTimer start or stop events on the default EventBus.
 * The screen follows the timer through sticky PlaybackState events, which switch the running look,
 * and LongPair tick events, which drive the countdown on a 300-step slider. A media controller
 * obtained through MediaBrowserObserver enables the button only while audio is playing.
 */
package ru.fenvalin.yoradio.sleeptimer;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vk.sdk.SdkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.events.LongPair;
import ru.fenvalin.yoradio.events.PlaybackState;
import ru.fenvalin.yoradio.events.SleepTimer;
import ru.fenvalin.yoradio.player.MediaBrowserObserver;
import ru.fenvalin.yoradio.widget.CircularSlider;

import timber.log.Timber;

/**
 * Таймер сна
 */
public class SleepTimerFragment extends Fragment {

    /**
     * Formatting in UTC makes a duration read as hours and minutes with no local offset, e.g.
     * 5400000 ms gives "01:30".
     */
    private static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");

    /**
     * Значения времени засыпания в миллисекундах
     */
    private static final int[] TIMEOUT_VALUES = {
            5 * 60 * 1000,
            10 * 60 * 1000,
            15 * 60 * 1000,
            20 * 60 * 1000,
            25 * 60 * 1000,
            30 * 60 * 1000,
            35 * 60 * 1000,
            40 * 60 * 1000,
            45 * 60 * 1000,
            50 * 60 * 1000,
            55 * 60 * 1000,
            60 * 60 * 1000,
            75 * 60 * 1000,
            90 * 60 * 1000,
            105 * 60 * 1000,
            120 * 60 * 1000,
            135 * 60 * 1000,
            150 * 60 * 1000,
            165 * 60 * 1000,
            180 * 60 * 1000,
            240 * 60 * 1000,
            300 * 60 * 1000,
            360 * 60 * 1000,
            420 * 60 * 1000,
            480 * 60 * 1000,
            540 * 60 * 1000,
            600 * 60 * 1000,
            660 * 60 * 1000,
            720 * 60 * 1000,
            780 * 60 * 1000,
            840 * 60 * 1000,
            900 * 60 * 1000,
            960 * 60 * 1000,
            1020 * 60 * 1000,
            1080 * 60 * 1000,
            1140 * 60 * 1000,
            1200 * 60 * 1000,
            1260 * 60 * 1000,
            1320 * 60 * 1000,
            1380 * 60 * 1000,
            1439 * 60 * 1000
    };
    /**
     * The table has 41 entries, so the index runs from 0 to 40. The slider uses this maximum while
     * choosing and switches to 300 during a countdown.
     */
    private static final int MAX_INDEX = TIMEOUT_VALUES.length - 1;
    private CircularSlider slider;
    private TextView timeValueView;
    private TextView unitsView;
    private Button pickTimeButton;
    private TextView hintView;
    private FloatingActionButton startStopFab;
    /**
     * This is the chosen duration, which is not always a table value, since the time picker can
     * set any whole number of minutes. The default is 15 minutes, and it is kept across recreation
     * under "TIME_OUT".
     */
    private long timeoutMillis;
    /**
     * Changed only through setTimerRunning, which keeps the views in step with it.
     */
    private boolean timerActive;
    /**
     * Set when the media browser connects; refreshFabState is reached only after that through the
     * ready lambda and the playback callback.
     */
    private MediaControllerCompat mediaController;
    private MediaControllerCompat.Callback playbackCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            refreshFabState();
        }
    };
    /**
     * Слушатель изменения значения прогресса
     */
    private final CircularSlider.OnCircularSeekBarChangeListener sliderListener = new CircularSlider.OnCircularSeekBarChangeListener() {

        @Override
        public void onProgressChanged(CircularSlider circularSlider, int progress, boolean fromUser) {
            if (fromUser) {
                // Progress is used directly as a table index. That is valid because the slider max
                // is MAX_INDEX while touch is enabled, and touch is off during the 300-step
                // countdown.
                SleepTimerFragment.this.timeoutMillis = TIMEOUT_VALUES[progress];
                SleepTimerFragment.this.updateTimeLabel(SleepTimerFragment.this.timeoutMillis);
            }
        }

        @Override
        public void onStartTrackingTouch(CircularSlider seekBar) {
        }

        @Override
        public void onStopTrackingTouch(CircularSlider seekBar) {
        }
    };
    /**
     * Слушатель кнопки запуска/остановки таймера
     */
    private final View.OnClickListener startStopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The displayed state flips at once, before any bus event confirms it.
            setTimerRunning(!timerActive);
            PlaybackState value = eventBus.getStickyEvent(PlaybackState.class);
            // если таймер уже запущен, то останавливаем
            if (value != null && value.state != PlaybackState.State.STOPPED) {
                eventBus.post(SleepTimer.stop());
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "sleep_timer");
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "force_stopped");
                FirebaseAnalytics.getInstance(SleepTimerFragment.this.getActivity()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            } else { // а тут запускаем; шаг - 1/300 от времени таймера
                // The countdown uses 300 ticks. For example, 15 minutes = 900000 ms gives a 3000
                // ms step, matching the 5*60 slider max used in onSleepTimerTickEvent.
                long stepMillis = SleepTimerFragment.this.timeoutMillis / (60l * 5);
                SleepTimerFragment.this.eventBus.post(SleepTimer.start(SleepTimerFragment.this.timeoutMillis, stepMillis));
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(SleepTimerFragment.this.getActivity());
                analytics.setUserProperty("sleep_timer_user", "true");
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "sleep_timer");
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "started");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        }
    };

    private final View.OnClickListener pickTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picker opens at the time the current duration would end, e.g. 15 minutes from
            // now.
            Date d = new Date(System.currentTimeMillis() + timeoutMillis);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(d.getTime());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            TimePickerDialog timePickerDialog = new TimePickerDialog(
                    SleepTimerFragment.this.getActivity(), R.style.YoThemeDialog, timeSetListener,
                    hour, minute, DateFormat.is24HourFormat(SleepTimerFragment.this.getActivity()));
            timePickerDialog.show();
        }
    };
    /**
     * Turns the chosen clock time into milliseconds from now. The calendar keeps the current
     * seconds, so the result is a whole number of minutes. A time equal to the current minute is
     * moved one minute ahead; an earlier time means tomorrow. For example, picking 00:10 at 23:50
     * gives 1200000 ms.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            long now = System.currentTimeMillis();
            Calendar selectedCalendar = Calendar.getInstance();
            selectedCalendar.setTimeInMillis(now);
            int curHour = selectedCalendar.get(Calendar.HOUR_OF_DAY);
            int curMinute = selectedCalendar.get(Calendar.MINUTE);
            selectedCalendar.set(Calendar.MINUTE, minute);
            selectedCalendar.set(Calendar.HOUR_OF_DAY, hour);
            if (hour == curHour && minute == curMinute) {
                selectedCalendar.add(Calendar.MINUTE, 1); // если таймер совпадает с текущим, то смещаем на минутку
            } else if (hour < curHour || (hour <= curHour && minute < curMinute)) {
                selectedCalendar.add(Calendar.DAY_OF_YEAR, 1); // время установлено на завтра
            }
            timeoutMillis = selectedCalendar.getTimeInMillis() - now;
            // The slider snaps down to the nearest table value, but timeoutMillis keeps the exact
            // picked duration, which is what a later start uses.
            updateSliderFromTime(timeoutMillis);
            updateTimeLabel(timeoutMillis);
        }
    };
    private EventBus eventBus;


    public SleepTimerFragment() {
        eventBus = EventBus.getDefault();
    }


    /**
     * Callbacks can arrive after the fragment is detached, so views are touched only while it is
     * added. The button is enabled exactly when SdkUtils.isPlaying reports the controller's state
     * as playing.
     */
    private void refreshFabState() {
        if (!isAdded()) {
            return;
        }
        startStopFab.setEnabled(SdkUtils.isPlaying(mediaController.getPlaybackState()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lambda runs once the browser connects; it stores the controller and then sets the
        // button state from it.
        MediaBrowserObserver.observeBrowser(getActivity(), this, playbackCallback, controller -> {
            this.mediaController = controller;
            refreshFabState();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sleep, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with eventBus.register(this) in onResume.
        eventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering delivers sticky PlaybackState and LongPair events to the subscribers at
        // once, so the screen catches up with a timer that kept running while paused.
        eventBus.register(this);
        PlaybackState stateEvent = eventBus.getStickyEvent(PlaybackState.class);
        if (stateEvent != null) {
            // Only STARTED counts as running; any other state shows the idle look.
            this.setTimerRunning(stateEvent.state == PlaybackState.State.STARTED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("TIME_OUT", timeoutMillis);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSleepTimerStateEvent(PlaybackState stateEvent) {
        // On STOPPED the countdown slider and label go back to the chosen duration and the 0..40
        // scale. States other than STARTED and STOPPED are ignored.
        switch (stateEvent.state) {
            case STARTED: {
                Timber.v("SLEEP Таймер запущен");
                setTimerRunning(true);
                break;
            }
            case STOPPED: {
                Timber.v("SLEEP Таймер остановлен");
                setTimerRunning(false);
                updateSliderFromTime(timeoutMillis);
                updateTimeLabel(timeoutMillis);
                break;
            }
        }
    }

    /**
     * In a tick, getSecond is shown as the time left and getFirst divided by 300 gives the step
     * size. For example, first 900000 and second 450000 give a step of 3000 and progress 150 of
     * 300. While idle the tick is ignored and the chosen duration is shown instead.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSleepTimerTickEvent(LongPair pair) {
        long temp;
        // рассчитываем правильный индекс
        if (timerActive) {
            temp = pair.getSecond();
            int p = (int) (((float) temp) / (pair.getFirst() / (60L * 5)));
            if (slider != null) { //защита от null и recreate()
                slider.setMax(5 * 60);
                slider.setProgress(p);
            }
        } else {
            temp = timeoutMillis;
            updateSliderFromTime(temp);
        }
        updateTimeLabel(temp);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // The saved value wins over the 15-minute default; it is read here because the slider
            // and label are bound below.
            timeoutMillis = savedInstanceState.getLong("TIME_OUT", 1000 * 60 * 15L);
        } else {
            timeoutMillis = 1000 * 60 * 15L;
        }
        slider = view.findViewById(R.id.cs_timer);
        startStopFab = view.findViewById(R.id.fab_startStop);
        startStopFab.setOnClickListener(startStopClickListener);
        // на старых версиях Android задаём цвет иконки кнопки вручную
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // mutate() gives this button its own drawable state, so the tint does not spread to
            // other users of the same resource.
            Drawable playDrawable = startStopFab.getDrawable().mutate();
            playDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.sleepFabIconTint), PorterDuff.Mode.SRC_ATOP);
        }

        timeValueView = view.findViewById(R.id.timeOutView);
        unitsView = view.findViewById(R.id.timeOutUnitsView);
        pickTimeButton = view.findViewById(R.id.timePickerBtn);
        hintView = view.findViewById(R.id.sleepHint);
        if (slider != null) {
            slider.setOnSeekBarChangeListener(sliderListener);
            slider.setMax(MAX_INDEX);
        }
        if (pickTimeButton != null) {
            pickTimeButton.setOnClickListener(pickTimeClickListener);
        }
        // начальное состояние: таймер не запущен
        this.setTimerRunning(false);
        updateSliderFromTime(timeoutMillis);
        updateTimeLabel(timeoutMillis);
        // Анимация появления кнопки
        final View fab = startStopFab;
        // The button starts fully transparent so it does not show during the 100 ms start delay.
        // Over 500 ms it then scales 0 → 1.2 → 0.9 → 1 and fades in during the first part.
        fab.setAlpha(0.0f);
        PropertyValuesHolder valuesAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f, 1.0f, 1.0f);
        PropertyValuesHolder valuesScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.2f, 0.9f, 1.0f);
        PropertyValuesHolder valuesScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.2f, 0.9f, 1.0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(fab, valuesAlpha, valuesScaleX, valuesScaleY);
        animator.setDuration(500);
        animator.setStartDelay(100);
        animator.start();
    }

    @SuppressLint("SimpleDateFormat")
    private void updateTimeLabel(long timeoutMillis) {
        String timeoutVal;
        String timeoutUnits = null;
        if (TimeUnit.MILLISECONDS.toMinutes(timeoutMillis) < 1L) {
            int second = (int) TimeUnit.MILLISECONDS.toSeconds(timeoutMillis);
            timeoutVal = Integer.toString(second);
            timeoutUnits = getResources().getQuantityString(R.plurals.plurals_seconds, second);
        } else if (TimeUnit.MILLISECONDS.toHours(timeoutMillis) < 1L) {
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(timeoutMillis);
            timeoutVal = Integer.toString(minutes);
            timeoutUnits = getResources().getQuantityString(R.plurals.plurals_minutes, minutes);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            sdf.setTimeZone(UTC_ZONE);
            timeoutVal = sdf.format(new Date(timeoutMillis));
        }
        // обновляем время
        if (timeValueView != null) {
            timeValueView.setText(timeoutVal);
        }
        if (unitsView != null) {
            // The HH:mm branch leaves the unit null, and that hides the units view.
            if (timeoutUnits == null || timeoutUnits.isEmpty()) {
                unitsView.setVisibility(View.GONE);
            } else {
                unitsView.setVisibility(View.VISIBLE);
                unitsView.setText(timeoutUnits);
            }
        }
    }

    /**
     * Переключение состояния таймера на работающее/неработающее
     * обновляет вид элементов и таймер
     *
     * @param running true если запущен
     */
    public void setTimerRunning(boolean running) {
        if (this.timerActive != running) {
            this.timerActive = running;
            slider.setVisiblePointer(!running);
            slider.setTouchEnabled(!this.timerActive);
            startStopFab.setActivated(this.timerActive);
            pickTimeButton.setEnabled(!this.timerActive);
            pickTimeButton.setVisibility(this.timerActive ? View.GONE : View.VISIBLE);
            hintView.setText(this.timerActive ? R.string.sleep_countdown_hint : R.string.sleep_set_range_hint);
        }
    }

    /**
     * Picks the largest index whose value is at most millis. Because the table is ascending, the
     * loop stops at the first larger entry. For example, 17 minutes gives index 2 (15 min), and
     * anything under 5 minutes gives index 0.
     */
    private void updateSliderFromTime(long millis) {
        int i, sliderPosition = 0;
        for (i = 0; i < TIMEOUT_VALUES.length && TIMEOUT_VALUES[i] <= millis; i++) { // ищем ближайшее значение
            sliderPosition = i;
        }

        if (slider != null) {
            // The max is set back to MAX_INDEX first, because a countdown tick may have left it at
            // 300.
            slider.setMax(MAX_INDEX);
            slider.setProgress(sliderPosition);
        }
    }

}
