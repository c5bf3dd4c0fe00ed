/*
 * Carries one muted flag, which the constructor sets once.
 */
package ru.fenvalin.yoradio.events;

public class MuteEvent {
    public final boolean muted;

    public MuteEvent(boolean muted) {
        this.muted = muted;
    }
}
