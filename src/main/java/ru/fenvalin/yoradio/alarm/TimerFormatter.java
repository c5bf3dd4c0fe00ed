package ru.fenvalin.yoradio.alarm;

import android.content.Context;

import java.util.Calendar;

/**
 * Schedules the alarm through AlarmHelper, from the time given as now.
 */
public class TimerFormatter {

    /**
     * @return Строка с указанием, через какое время сработает будильник, или что он выключен
     */
    public static String format(Context context, Alarm alarm, Calendar nowCal) {
        return AlarmHelper.updateAlarm(context, alarm, nowCal);
    }

    public static void scheduleAlarm(Context context, Alarm alarm, Calendar nowCal) {
        AlarmHelper.updateAlarm(context, alarm, nowCal);
    }
}
