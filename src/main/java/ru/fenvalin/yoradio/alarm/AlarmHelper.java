/*
 * Turns an Alarm into a scheduled system alarm and a readable countdown. updateAlarm first
 * computes the next firing moment from a supplied current-time calendar. setAlarmClock then either
 * registers a WakeUpActivity PendingIntent with AlarmManager, using the most precise call the
 * Android version offers, or cancels it when the alarm is disabled, logging an analytics event
 * either way. snooze skips the calculation and schedules relative to the real current time. All
 * scheduling shares request code 1 for the same WakeUpActivity intent, so a later call replaces or
 * cancels the earlier one.
 */
package ru.fenvalin.yoradio.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.util.Calendar;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.ui.alarm.AlarmActivity;
import ru.fenvalin.yoradio.ui.alarm.WakeUpActivity;

import timber.log.Timber;

public class AlarmHelper {

    /**
     * Расчет следующего времени сработки будильника и установка его
     * @param context Контекст
     * @param alarm Аларм, который нужно установить
     * @param nowCal Текущее время, может быть выставлено любое
     * @return Строка с указанием, через какое время сработает следующее срабатывание будильника
     */
    public static String updateAlarm(Context context, Alarm alarm, Calendar nowCal) {
        // calculateAlarm changes and returns nowCal itself, so the caller's calendar ends up
        // holding the alarm time.
        Calendar alarmCal = calculateAlarm(alarm, nowCal);
        return setAlarmClock(context, alarm, alarmCal);
    }

    /**
     * Returns the countdown text when enabled or the disabled message otherwise; snooze discards
     * this result.
     */
    private static String setAlarmClock(Context context, Alarm alarm, Calendar alarmCal) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Request code 1 with FLAG_UPDATE_CURRENT gives every call a matching PendingIntent, which
        // lets am.cancel below remove an alarm set earlier and lets a new set replace it.
        PendingIntent alarmIntent = PendingIntent.getActivity(context, 1, new Intent(context, WakeUpActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (alarm.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and up this fires at the exact time even while the device is in Doze
                // idle mode.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(), alarmIntent);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only API 21 and 22 reach this branch; AlarmClockInfo takes a show intent,
                    // here AlarmActivity with its parent stack under request code 2, which the
                    // system uses to show the upcoming alarm's details.
                    Intent viewIntent = new Intent(context, AlarmActivity.class);
                    PendingIntent showAlarmIntent = TaskStackBuilder.create(context).addNextIntentWithParentStack(viewIntent)
                            .getPendingIntent(2, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager.AlarmClockInfo aci = new AlarmManager.AlarmClockInfo(alarmCal.getTimeInMillis(), showAlarmIntent);
                    am.setAlarmClock(aci, alarmIntent);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // From KitKat, set() may be delivered late, so setExact is used to fire on
                        // time; below API 19 set() is exact.
                        am.setExact(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(), alarmIntent);
                    } else {
                        am.set(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(), alarmIntent);
                    }
                }
            }
            // Marks the user as an alarm user and logs a select_content event with variant
            // enabled; the disabled branch logs the same event with variant disabled.
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            analytics.setUserProperty("alarm_user", "true");
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "alarm");
            bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "enabled");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            // The countdown is measured from the real clock, not from the nowCal passed to
            // updateAlarm.
            return getNextAlarmTimeLeft(context, alarmCal.getTimeInMillis());
        } else {
            am.cancel(alarmIntent);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "alarm");
            bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "disabled");
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            return context.getString(R.string.alarm_disabled);
        }
    }

    /**
     * Поиск ближайшей даты будильника
     * @param alarm Будильник
     * @param alarmCal время в которое еобходимо найти будильник
     * @return Календарь, представлющий ближайшее будущее событие срабатывания
     */
    private static Calendar calculateAlarm(Alarm alarm, Calendar alarmCal) {
        // Captures the original date and time before the fields below overwrite them, since the
        // comparisons need the original moment.
        int nowDay = alarmCal.get(Calendar.DAY_OF_MONTH);
        int nowHour = alarmCal.get(Calendar.HOUR_OF_DAY);
        int nowMin = alarmCal.get(Calendar.MINUTE);
        alarmCal.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        alarmCal.set(Calendar.MINUTE, alarm.getMinute());
        alarmCal.set(Calendar.SECOND, 0);
        alarmCal.set(Calendar.MILLISECOND, 0);
        if (alarm.isRepeatable()) {
            int nextDay = alarmCal.get(Calendar.DAY_OF_WEEK);
            // By operator precedence the condition reads: day disabled, or (still on the starting
            // date and the alarm time is not later than now), so on later dates only the mask
            // matters. Example: now Wednesday 10:30, alarm 07:00 on Monday and Wednesday;
            // Wednesday is enabled but 07:00 has passed, so the date moves through Thursday to
            // Sunday and stops on Monday 07:00. The counter caps the search at eight shifts.
            int i = 0;
            // сдвигаем на день, пока день недели выключен или сегодняшнее время уже прошло
            for (; i <= 7 && (!alarm.isWeekDayEnabled(nextDay) || (nowDay != alarmCal.get(Calendar.DAY_OF_MONTH)
                    || alarm.getHour() <= nowHour && (alarm.getHour() != nowHour || alarm.getMinute() <= nowMin))
                    && nowDay == alarmCal.get(Calendar.DAY_OF_MONTH)); nextDay = alarmCal.get(Calendar.DAY_OF_WEEK), i++) {
                // Adding to DAY_OF_WEEK advances the whole date by one day, rolling over month and
                // year as needed.
                alarmCal.add(Calendar.DAY_OF_WEEK, 1);
            }
        } else {
            // An equal hour and minute counts as passed: at 07:00:40 with an alarm set for 07:00,
            // the result is 07:00 tomorrow.
            if (alarm.getHour() < nowHour || alarm.getHour() == nowHour && alarm.getMinute() <= nowMin) {
                alarmCal.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        Timber.d("ALARM Следующий будильник: %s", DateFormat.getInstance().format(alarmCal.getTime()));
        return alarmCal;
    }

    private static String getNextAlarmTimeLeft(Context context, long timeMillis) {
        long diff = timeMillis - Calendar.getInstance().getTimeInMillis();
        // Integer division truncates: 90,061,000 ms (1 d 1 h 1 min 1 s) gives 1501 minutes, then 1
        // day with 61 left, then 1 hour and 1 minute.
        int diffMin = (int) (diff / (60 * 1000));
        int minutes, hours, days;
        days = diffMin / (24 * 60);
        diffMin = diffMin - days * 24 * 60;
        hours = diffMin / 60;
        diffMin = diffMin - hours * 60;
        minutes = diffMin;
        if (days == 0 && hours == 0 && minutes == 0) {
            // меньше минуты осталось до будильника
            return context.getString(R.string.alarm_time_left_seconds);
        } else {
            // Each count is paired with a plurals lookup so the unit word agrees with the number
            // in the format string.
            if (days == 0 && hours == 0) {
                // сработает через менее чем час
                return context.getString(R.string.alarm_time_left_minutes,
                        minutes,
                        context.getResources().getQuantityString(R.plurals.plurals_minutes, minutes));
            } else {
                if (days == 0) {
                    // сработает менее чем через день
                    return context.getString(R.string.alarm_time_left_hours,
                            hours,
                            context.getResources().getQuantityString(R.plurals.plurals_hours, hours),
                            minutes,
                            context.getResources().getQuantityString(R.plurals.plurals_minutes, minutes));
                } else {
                    // сработает через больше чем день
                    return context.getString(R.string.alarm_time_left_days,
                            days,
                            context.getResources().getQuantityString(R.plurals.plurals_days, days),
                            hours,
                            context.getResources().getQuantityString(R.plurals.plurals_hours, hours),
                            minutes,
                            context.getResources().getQuantityString(R.plurals.plurals_minutes, minutes));
                }
            }
        }
    }

    /**
     * Отложить текущий будильник на период
     * @param context Контекст
     * @param alarm Текущий будильник
     * @param plusMinutes Период в минутах
     */
    public static void snooze(Context context, Alarm alarm, int plusMinutes) {
        // Starts from the real current time and keeps its seconds, so the snooze fires plusMinutes
        // after the call rather than on a minute boundary.
        Calendar alarmCal  = Calendar.getInstance();
        alarmCal.add(Calendar.MINUTE, plusMinutes);
        // Goes through setAlarmClock, so a disabled alarm is cancelled rather than snoozed.
        setAlarmClock(context, alarm, alarmCal);
        Timber.d("ALARM SNOOZE отложено до: %s", DateFormat.getInstance().format(alarmCal.getTime()));
    }
}
