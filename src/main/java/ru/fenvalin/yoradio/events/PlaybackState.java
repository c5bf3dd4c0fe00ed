/*
 * Immutable player state built only through the started and stopped factories, each returning a
 * fresh instance.
 */
package ru.fenvalin.yoradio.events;

/** Holds player state
*/
public class PlaybackState {
    public final State state;

    private PlaybackState(State state) {
        this.state = state;
    }

    public static PlaybackState started() { return new PlaybackState(State.STARTED);}

    public static PlaybackState stopped() { return new PlaybackState(State.STOPPED);}

    public enum State {STARTED, STOPPED}
}
