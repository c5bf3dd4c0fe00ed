/*
 * Runs the screen of a sleep timer: the user picks a countdown length on a circular slider or with
 * a time picker, starts or stops it with a floating button, and then watches the time left. The
 * fragment does not count down itself. It posts start and stop SleepEvents on the default
 * EventBus, and it reacts to sticky player-state, timer-state and tick events, which are delivered
 * on the main thread while it is resumed. Both input paths write the chosen length to timeOut, in
 * milliseconds, and it is saved across recreation. timerStarted decides whether the slider shows
 * the chosen step or the countdown progress. Views are bound in onViewCreated before onResume
 * registers for events, because the handlers use them directly.
 */
package ru.fenvalin.yoradio.sleeptimer;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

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
import ru.fenvalin.yoradio.events.PlayerStateEvent;
import ru.fenvalin.yoradio.events.SleepEvent;
import ru.fenvalin.yoradio.events.SleepTimerStateEvent;
import ru.fenvalin.yoradio.events.SleepTimerTickEvent;
import ru.fenvalin.yoradio.player.PlayerState;
import ru.fenvalin.yoradio.widget.CircularSlider;

import timber.log.Timber;

public class SleepFragment extends Fragment {

    /**
     * Format used by setTimeOutView for lengths of one hour or more.
     */
    public static final String TIME_FORMAT_HOUR_MINUTE = "HH:mm";

    /**
     * Bundle key under which timeOut survives recreation.
     */
    private static final String SIS_TIME_OUT = "TIME_OUT";

    private static final long ANIMATION_START_DELAY = 100;
    private static final long ANIMATION_DURATION = 500;

    /**
     * Number of slider steps during a countdown, and also the divisor for the tick period: 15
     * minutes gives 900000 / 300 = 3000 ms.
     */
    private static final int DEG_CIRCUMFERENCE = 300;

    /**
     * UTC, so that a duration formatted as a Date shows its own hours and minutes with no local
     * offset: 5400000 ms gives "01:30".
     */
    private static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getTimeZone("UTC");

    /**
     * 900000 ms, which equals SLIDER_VALUES[2], so the default sits exactly on a step.
     */
    private static final int DEFAULT_TIMER_VALUE = (int)TimeUnit.MINUTES.toMillis(15);

    private static final boolean DEFAULT_ANIMATION_ALLOWED = true;

    /**
     * Ascending steps: 5-minute steps up to an hour, 15-minute steps up to three hours, hourly
     * steps up to 23 hours, then 23:59. The largest value, 86340000 ms, fits in an int.
     * setSliderPositionByTimeOut depends on this order.
     */
    private final static int[] SLIDER_VALUES = new int[] {
            (int)TimeUnit.MINUTES.toMillis(5),
            (int)TimeUnit.MINUTES.toMillis(10),
            (int)TimeUnit.MINUTES.toMillis(15),
            (int)TimeUnit.MINUTES.toMillis(20),
            (int)TimeUnit.MINUTES.toMillis(25),
            (int)TimeUnit.MINUTES.toMillis(30),
            (int)TimeUnit.MINUTES.toMillis(35),
            (int)TimeUnit.MINUTES.toMillis(40),
            (int)TimeUnit.MINUTES.toMillis(45),
            (int)TimeUnit.MINUTES.toMillis(50),
            (int)TimeUnit.MINUTES.toMillis(55),
            (int)TimeUnit.MINUTES.toMillis(60),
            (int)TimeUnit.MINUTES.toMillis(75),
            (int)TimeUnit.MINUTES.toMillis(90),
            (int)TimeUnit.MINUTES.toMillis(105),
            (int)TimeUnit.MINUTES.toMillis(120),
            (int)TimeUnit.MINUTES.toMillis(135),
            (int)TimeUnit.MINUTES.toMillis(150),
            (int)TimeUnit.MINUTES.toMillis(165),
            (int)TimeUnit.MINUTES.toMillis(180),
            (int)TimeUnit.HOURS.toMillis(4),
            (int)TimeUnit.HOURS.toMillis(5),
            (int)TimeUnit.HOURS.toMillis(6),
            (int)TimeUnit.HOURS.toMillis(7),
            (int)TimeUnit.HOURS.toMillis(8),
            (int)TimeUnit.HOURS.toMillis(9),
            (int)TimeUnit.HOURS.toMillis(10),
            (int)TimeUnit.HOURS.toMillis(11),
            (int)TimeUnit.HOURS.toMillis(12),
            (int)TimeUnit.HOURS.toMillis(13),
            (int)TimeUnit.HOURS.toMillis(14),
            (int)TimeUnit.HOURS.toMillis(15),
            (int)TimeUnit.HOURS.toMillis(16),
            (int)TimeUnit.HOURS.toMillis(17),
            (int)TimeUnit.HOURS.toMillis(18),
            (int)TimeUnit.HOURS.toMillis(19),
            (int)TimeUnit.HOURS.toMillis(20),
            (int)TimeUnit.HOURS.toMillis(21),
            (int)TimeUnit.HOURS.toMillis(22),
            (int)TimeUnit.HOURS.toMillis(23),
            (int)TimeUnit.HOURS.toMillis(23)+(int)TimeUnit.MINUTES.toMillis(59)
    };

    /**
     * 41 values, so the highest slider index is 40.
     */
    private static final int DEFAULT_MAX_TIME_SLIDER = SLIDER_VALUES.length-1;

    /**
     * Chosen length in milliseconds, written by the slider, the time picker and the restored
     * state. It is not changed by ticks.
     */
    private long              timeOut;

    /**
     * Whether the UI shows a running countdown. Only updateTimerState changes it.
     */
    private boolean           timerStarted;

    private TextView          timeOutView;

    private TextView sleepHintView;

    /** Может быть null если используем альт. шаблон */
    private TextView timeOutUnitsView;

    /** Может быть null если используем альт. шаблон */
    private Button timePickerBtn;

    private CircularSlider    circularSlider;

    private FloatingActionButton startStopFAB;

    private EventBus eventBus = EventBus.getDefault();

    /**
     * Only changes made by the user overwrite timeOut, and they snap it to the step value at the
     * index.
     */
    private final CircularSlider.OnCircularSeekBarChangeListener onCircularChangeListener =
            new CircularSlider.OnCircularSeekBarChangeListener() {
        @Override
        public void onProgressChanged(@NonNull CircularSlider seekBar, int index, boolean fromUser) {
            if (fromUser) {
                timeOut = SLIDER_VALUES[index];
                setTimeOutView(timeOut);
            }
        }

        @Override
        public void onStartTrackingTouch(@NonNull CircularSlider seekBar) {
            // Пусто
        }

        @Override
        public void onStopTrackingTouch(@NonNull CircularSlider seekBar) {
            // Пусто
        }
    };


    /**
     * Flips the UI first, then picks start or stop from the sticky timer state rather than from
     * timerStarted. With no sticky state, or a STOPPED one, it posts a start event, and any other
     * state posts a stop event.
     */
    private final View.OnClickListener onStartStopClickListener = (view) -> {
        updateTimerState(!timerStarted);

        SleepTimerStateEvent sleepTimerState = eventBus.getStickyEvent(SleepTimerStateEvent.class);

        if (sleepTimerState != null && sleepTimerState.state != SleepTimerStateEvent.State.STOPPED) {
            eventBus.post(SleepEvent.createStopEvent());

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "sleep_timer");
            params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "force_stopped");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } else {
            // Integer division, so the period for a 15-minute timeout is 900000 / 300 = 3000 ms.
            long period = timeOut / DEG_CIRCUMFERENCE;
            eventBus.post(SleepEvent.createStartEvent(timeOut, period));

            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(getActivity());
            fa.setUserProperty("sleep_timer_user", "true");
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "sleep_timer");
            params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "started");
            fa.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        }
    };

    /**
     * The picker opens at the clock time the current timeout would end.
     */
    private final View.OnClickListener onTimeButtonClickListener = (view) ->
        showTimePickerDialog(new Date(System.currentTimeMillis() + timeOut));

    /**
     * Turns the picked clock time into a duration from now. Only the hour and minute are replaced,
     * so the current seconds and milliseconds stay on both sides and the difference comes out in
     * whole minutes.
     */
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = (view, hourOfDay, minute) -> {
        long curMillis = System.currentTimeMillis();

        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.setTimeInMillis(curMillis);

        //Текущее время
        int curHour = alarmCalendar.get(Calendar.HOUR_OF_DAY);
        int curMinute = alarmCalendar.get(Calendar.MINUTE);

        //Выставленное время
        alarmCalendar.set(Calendar.MINUTE, minute);
        alarmCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);

        //TODO Это не совсем корректный момент, если выбранное время совпадает с текущим, то плюсонём одну минуту
        if (hourOfDay == curHour && minute == curMinute) {
            // Picking the current minute gives a 60000 ms timeout instead of zero.
            alarmCalendar.add(Calendar.MINUTE, 1);
        } else {
            //Если указанное время раньше текущего, то добавляем сутки
            if (hourOfDay < curHour || (hourOfDay <= curHour && minute < curMinute) ) {
                // A time earlier than now means tomorrow. At 23:30, picking 00:15 adds a day and
                // gives 45 minutes.
                alarmCalendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }

        timeOut = alarmCalendar.getTimeInMillis() - curMillis;
        // The slider snaps to the largest step that does not exceed timeOut, while timeOut keeps
        // its exact value. A 47-minute pick shows "47" with the slider on the 45 step.
        setSliderPositionByTimeOut(timeOut);
        setTimeOutView(timeOut);
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sleep, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // A restored bundle without the key still falls back to 15 minutes.
            timeOut = savedInstanceState.getLong(SIS_TIME_OUT, DEFAULT_TIMER_VALUE);
        } else {
            timeOut = DEFAULT_TIMER_VALUE;
        }

        circularSlider = (CircularSlider) view.findViewById(R.id.cs_timer);
        startStopFAB   = (FloatingActionButton) view.findViewById(R.id.fab_startStop);
        startStopFAB.setOnClickListener(onStartStopClickListener);

        //Тонируем иконку старт-стоп
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop the icon is tinted with a color filter. mutate() gives this button
            // its own drawable state, so other users of the same drawable stay untinted.
            startStopFAB.getDrawable().mutate().setColorFilter(
                    ContextCompat.getColor(getActivity(), R.color.sleepFabIconTint)
                    , PorterDuff.Mode.SRC_ATOP);
        }

        timeOutView = (TextView) view.findViewById(R.id.timeOutView);

        timeOutUnitsView = (TextView) view.findViewById(R.id.timeOutUnitsView);
        timePickerBtn    = (Button)view.findViewById(R.id.timePickerBtn);
        sleepHintView = (TextView) view.findViewById(R.id.sleepHint);

        setupView();
        // timerStarted is already false here, so the guard in updateTimerState returns at once and
        // the views keep their layout state until a started state arrives.
        updateTimerState(false);

        // Puts the slider and label at the default or restored timeout, then fades in and scales
        // the button after a short delay.
        demonstrationStart(timeOut, DEFAULT_ANIMATION_ALLOWED, ANIMATION_START_DELAY);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering delivers the sticky events at once, which is why the views must already be
        // bound. Unregistering in onPause stops updates while the screen is not in front.
        eventBus.register(this);

        SleepTimerStateEvent sleepTimerState = eventBus.getStickyEvent(SleepTimerStateEvent.class);
        if (sleepTimerState != null) {
            // Any sticky state other than STARTED shows the stopped UI.
            updateTimerState(sleepTimerState.state == SleepTimerStateEvent.State.STARTED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        eventBus.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(SIS_TIME_OUT, timeOut);
    }

    /**
     * Equal states return early, so repeated sticky events do not redo view work. The four updates
     * always run together so the slider, button, picker and hint stay consistent.
     */
    public void updateTimerState(boolean timerStarted) {
        if (this.timerStarted == timerStarted) {
            return;
        }

        this.timerStarted = timerStarted;

        updateCircleState();
        updateFabState();
        updateTimePickerState();
        updateSleepHint();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPlayerStateEvent(@NonNull PlayerStateEvent event) {
        // The button works only while the player is playing, buffering or retrying. Every other
        // player state disables it, which also blocks stopping a running timer from here.
        boolean isStartEnabled = event.state == PlayerState.PLAYING
                || event.state == PlayerState.BUFFERING
                || event.state == PlayerState.RETRY;
        startStopFAB.setEnabled(isStartEnabled);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSleepTimerTickEvent(@NonNull SleepTimerTickEvent event) {

        final long time;
        // During a countdown the slider and label show the time left. Otherwise they keep showing
        // the user's chosen timeout.
        if (timerStarted) {
            time = event.getLeft();
            setSliderTime(event.getTotal(), time);
        } else {
            time = timeOut;
            setSliderPositionByTimeOut(time);
        }
        setTimeOutView(time);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSleepTimerStateEvent(SleepTimerStateEvent event) {
        // States other than STARTED and STOPPED are ignored.
        switch (event.state) {
            case STARTED:
                Timber.v("SLEEP Таймер запущен");
                updateTimerState(true);
                break;
            case STOPPED:
                Timber.v("SLEEP Таймер остановлен");
                updateTimerState(false);
                // Ticks replaced the slider and label with the time left, so stopping restores the
                // chosen timeout.
                setSliderPositionByTimeOut(timeOut);
                setTimeOutView(timeOut);
                break;
        }
    }

    /**
     * Sets the slider to the 41 step indices. The picker button gets a listener only when the
     * layout has one.
     */
    protected void setupView() {
        if (circularSlider != null) {
            circularSlider.setOnSeekBarChangeListener(onCircularChangeListener);
            // слайдер тоже переиндексируем
            circularSlider.setMax(DEFAULT_MAX_TIME_SLIDER);
        }
        if (timePickerBtn != null) {
            timePickerBtn.setOnClickListener(onTimeButtonClickListener);
        }
    }

    protected void demonstrationStart(long timeOut, boolean animate, final long startDelay) {
        setSliderPositionByTimeOut(timeOut);
        setTimeOutView(timeOut);

        if (animate) {
            animStartStopShow(startStopFAB, startDelay);
        } else {
            // Without animation the button is made fully visible at once.
            startStopFAB.setAlpha(1.0f);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void setTimeOutView(final long timeOut) {
        final String timeValue;
        final String timeUnit;
        if (TimeUnit.MILLISECONDS.toMinutes(timeOut) < 1) {
            int second = (int)TimeUnit.MILLISECONDS.toSeconds(timeOut);
            timeValue = Integer.toString(second);
            timeUnit = getResources().getQuantityString(R.plurals.plurals_seconds, second);
        } else if (TimeUnit.MILLISECONDS.toHours(timeOut) < 1) {
            int minute = (int)TimeUnit.MILLISECONDS.toMinutes(timeOut);
            timeValue = Integer.toString(minute);
            timeUnit  = getResources().getQuantityString(R.plurals.plurals_minutes, minute);
        } else {
            timeValue = getTimeFormat(timeOut, TIME_FORMAT_HOUR_MINUTE);
            timeUnit  = null;
        }

        if (timeOutView != null) {
            timeOutView.setText(timeValue);
        }

        // Для альт. шаблона эти элементы не определены
        if (timeOutUnitsView != null) {
            if (timeUnit != null && !timeUnit.isEmpty()) {
                timeOutUnitsView.setVisibility(View.VISIBLE);
                timeOutUnitsView.setText(timeUnit);
            } else {
                timeOutUnitsView.setVisibility(View.GONE);
            }
        }
    }//setTimeOutView()

    /**
     * Keeps the last index whose value is at most timeOut. Values below 5 minutes give index 0,
     * values above 23:59 give index 40, and 47 minutes gives index 8 (45 minutes).
     */
    private void setSliderPositionByTimeOut(long timeOut) {
        int newIndex = 0;

        //Ищем первый индекс левее таймаута
        for (int i=0; i<SLIDER_VALUES.length; i++) {
            if (SLIDER_VALUES[i]>timeOut) break;
            newIndex = i;
        }

        //Установим вычисленный индекс слайдеру
        if (circularSlider != null) {
            // The max is reset because setSliderTime switches the slider to the 300-step scale.
            circularSlider.setMax(DEFAULT_MAX_TIME_SLIDER);
            circularSlider.setProgress(newIndex);
        }
    }// setSliderPositionByTimeOut()

    private void setSliderTime(long total, long left) {
        // Maps the time left onto 300 steps. With a total of 900000 and 450000 left, that is
        // 450000 / 3000 = 150.
        int newIndex = (int)((float)left / (float)(total/DEG_CIRCUMFERENCE));

        //Установим вычисленный индекс слайдеру
        if (circularSlider != null) {
            circularSlider.setMax(DEG_CIRCUMFERENCE);
            circularSlider.setProgress(newIndex);
        }
    }// setSliderTime()

    /**
     * The dialog uses the device's 12- or 24-hour setting.
     */
    private void showTimePickerDialog(@NonNull Date from) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(from.getTime());
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity()
                , R.style.YoThemeDialog
                , onTimeSetListener
                , calendar.get(Calendar.HOUR_OF_DAY)
                , calendar.get(Calendar.MINUTE)
                , DateFormat.is24HourFormat(getActivity()));

        timePickerDialog.show();

    }// showTimePickerDialog()

    private void updateCircleState() {
        // While running, the slider only displays progress: the pointer is hidden and touch is
        // off.
        circularSlider.setVisiblePointer(!timerStarted);
        circularSlider.setTouchEnabled(!timerStarted);
    }

    private void updateFabState() {
        startStopFAB.setActivated(timerStarted);
    }

    private void updateTimePickerState() {
        timePickerBtn.setEnabled(!timerStarted);
        // Hidden as well as disabled, so the end time cannot be changed mid-countdown.
        timePickerBtn.setVisibility(timerStarted ? View.GONE : View.VISIBLE);
    }

    private void updateSleepHint() {
        sleepHintView.setText(timerStarted ? R.string.sleep_countdown_hint : R.string.sleep_set_range_hint);
    }

    /**
     * Spreads the keyframes evenly over 500 ms after the delay. Alpha reaches 1 in the first
     * third, while the scale overshoots to 1.2, dips to 0.9 and settles at 1.0.
     */
    private void animStartStopShow(@NonNull View view, final long delay) {
        view.setAlpha(0.0f);
        PropertyValuesHolder alpha  = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f, 1.0f, 1.0f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1.2f, 0.9f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1.2f, 0.9f, 1.0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, alpha, scaleX, scaleY);
        animator.setDuration(ANIMATION_DURATION);
        animator.setStartDelay(delay);
        animator.start();
    }

    /**
     * Formats a duration as a time of day in UTC. A new formatter is built on each call.
     */
    private String getTimeFormat(long milliseconds, @NonNull String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(DEFAULT_TIME_ZONE);
        return sdf.format(new Date(milliseconds));
    }
}
