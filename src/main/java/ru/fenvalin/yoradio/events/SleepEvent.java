/*
 * Describes a sleep-timer START or STOP with a timeout and a delay in milliseconds. The private
 * constructors mean only the two factories create instances.
 */
package ru.fenvalin.yoradio.events;

import java.util.concurrent.TimeUnit;

public class SleepEvent {

    public enum Command {
        START, STOP
    }

    public final long msTimeOut;
    public final long msDelay;
    public final Command command;

    private SleepEvent(Command command, int hour, int minute, long msDelay) {
        // Converts hours and minutes to milliseconds, so hour 1 and minute 30 give 3,600,000 +
        // 1,800,000 = 5,400,000.
        this.msTimeOut = TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(minute);
        this.msDelay = msDelay;
        this.command = command;
    }

    private SleepEvent(Command command, long msTimeOut, long msDelay) {
        this.msTimeOut = msTimeOut;
        this.command = command;
        this.msDelay = msDelay;
    }

    public static SleepEvent createStartEvent(long msTimeOut, long msDelay) {
        return new SleepEvent(Command.START, msTimeOut, msDelay);
    }

    public static SleepEvent createStopEvent() {
        // Calls the hour-and-minute constructor with zeros, so both msTimeOut and msDelay end up
        // 0.
        return new SleepEvent(Command.STOP, 0, 0, 0);
    }
}
