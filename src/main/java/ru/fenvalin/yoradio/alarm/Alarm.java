/*
 * Holds one alarm's settings as a serializable value: time of day, a seven-slot week-day mask,
 * enabled, repeatable and vibrate flags, a radio id and two volume numbers. The week-day methods
 * translate Calendar.DAY_OF_WEEK constants into mask slots, so callers pass Calendar values
 * directly. AlarmHelper reads the hour, minute, enabled flag, repeatable flag and mask to schedule
 * the alarm.
 */
package ru.fenvalin.yoradio.alarm;

import java.io.Serializable;
import java.util.Calendar;

public class Alarm implements Serializable {
    /**
     * Both arrays list Calendar day constants in week order, Monday first here and Sunday first on
     * the next line; the mask itself is always indexed Monday-first, whichever order a caller
     * walks.
     */
    public static final int[] MONDAY_START_WEEK = new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
    public static final int[] SUNDAY_START_WEEK = new int[]{Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};

    private String description;
    /**
     * AlarmHelper applies these as Calendar.HOUR_OF_DAY and MINUTE, with seconds and milliseconds
     * zeroed.
     */
    private int hour, minute;
    /**
     * Mask indexed Monday=0 through Sunday=6, not by Calendar constants (where SUNDAY is 1); only
     * isWeekDayEnabled and setWeekDayEnabled translate between the two.
     */
    private boolean[] weekDays = new boolean[7];
    private boolean vibrate;
    /**
     * When false, AlarmHelper cancels the scheduled intent instead of setting one.
     */
    private boolean enabled;
    /**
     * True selects scheduling through the week-day mask; false makes the alarm fire at the next
     * occurrence of hour:minute, ignoring the mask.
     */
    private boolean repeatable;
    private long radioId;
    private int volume;
    private int streamVolume;

    public String getDescription() {
        return description;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public long getRadioId() {
        return radioId;
    }

    public int getVolume() {
        return volume;
    }

    public int getStreamVolume() {
        return streamVolume;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    public void setRadioId(long radioId) {
        this.radioId = radioId;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setStreamVolume(int streamVolume) {
        this.streamVolume = streamVolume;
    }

    /**
     * Takes a Calendar.DAY_OF_WEEK value, e.g. Calendar.SUNDAY (1) maps to slot 6; any value
     * outside the seven constants returns false before the array is indexed.
     */
    public boolean isWeekDayEnabled(int day) {
        switch (day) {
            case Calendar.MONDAY:
                day = 0;
                break;
            case Calendar.TUESDAY:
                day = 1;
                break;
            case Calendar.WEDNESDAY:
                day = 2;
                break;
            case Calendar.THURSDAY:
                day = 3;
                break;
            case Calendar.FRIDAY:
                day = 4;
                break;
            case Calendar.SATURDAY:
                day = 5;
                break;
            case Calendar.SUNDAY:
                day = 6;
                break;
            default:
                return false;
        }
        return weekDays[day];
    }

    /**
     * True if at least one mask slot is set; an all-false mask yields false.
     */
    public boolean hasEnabledWeekDay() {
        for (boolean day : weekDays) {
            if (day) return true;
        }
        return false;
    }

    /**
     * Same mapping as isWeekDayEnabled; an unknown day value returns without changing the mask.
     */
    public void setWeekDayEnabled(int day, boolean value) {
        switch (day) {
            case Calendar.MONDAY:
                day = 0;
                break;
            case Calendar.TUESDAY:
                day = 1;
                break;
            case Calendar.WEDNESDAY:
                day = 2;
                break;
            case Calendar.THURSDAY:
                day = 3;
                break;
            case Calendar.FRIDAY:
                day = 4;
                break;
            case Calendar.SATURDAY:
                day = 5;
                break;
            case Calendar.SUNDAY:
                day = 6;
                break;
            default:
                return;
        }
        weekDays[day] = value;
    }
}
