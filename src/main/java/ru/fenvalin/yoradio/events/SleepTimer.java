/*
 * Immutable timer command. start stores a duration and a second millisecond value exactly as
 * given, while stop builds a STOP command with both values set to zero.
 */
package ru.fenvalin.yoradio.events;

import java.util.concurrent.TimeUnit;

/** Contains sleep timer info or cancel request
 */
public class SleepTimer {
    public final Action action;
    public final long durationMillis;
    public final long millis;

    private SleepTimer(Action action, long durationMillis, long millis) {
        this.durationMillis = durationMillis;
        this.action = action;
        this.millis = millis;
    }

    public static SleepTimer start(long durationMillis, long millis) {
        return new SleepTimer(Action.START, durationMillis, millis);
    }

    /**
     * Goes through the hours-and-minutes constructor with 0 and 0, so durationMillis comes out as
     * 0.
     */
    public static SleepTimer stop() { return new SleepTimer(Action.STOP, 0, 0, 0L);    }

    public enum Action {START, STOP}

    private SleepTimer(Action action, int hours, int minutes, long millis) {
        // Hours and minutes are converted to milliseconds and summed; e.g. 1 hour and 30 minutes
        // give 3600000 + 1800000 = 5400000.
        long lHours = TimeUnit.HOURS.toMillis(hours);
        long lMinutes = TimeUnit.MINUTES.toMillis(minutes);
        this.durationMillis = lHours + lMinutes;
        this.millis = millis;
        this.action = action;
    }

}
