/*
 * Immutable on/off value that is built only through the on and off factories, since the
 * constructor is private.
 */
package ru.fenvalin.yoradio.events;

/**
 * Event for binary state like enabled/disabled.
 */
public class Flag {
    private final boolean enabled;

    private Flag(boolean enabled) {
        this.enabled = enabled;
    }

    public static Flag on() { return new Flag(true);}

    public static Flag off() { return new Flag(false);}

    public boolean getEnabled() {
        return enabled;
    }
}
