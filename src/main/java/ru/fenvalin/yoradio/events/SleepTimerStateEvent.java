/*
 * Reports whether the sleep timer STARTED or STOPPED. The private constructor means instances come
 * only from startedEvent and stoppedEvent.
 */
package ru.fenvalin.yoradio.events;

public class SleepTimerStateEvent {

    public enum State {
        STARTED, STOPPED
    }

    public final State state;

    private SleepTimerStateEvent(State state) {
        this.state = state;
    }

    public static SleepTimerStateEvent startedEvent() {
        return new SleepTimerStateEvent(State.STARTED);
    }

    public static SleepTimerStateEvent stoppedEvent() {
        return new SleepTimerStateEvent(State.STOPPED);
    }
}
