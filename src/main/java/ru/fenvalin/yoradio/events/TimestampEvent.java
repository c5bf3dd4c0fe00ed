/*
 * Immutable event carrying a single long timestamp set at construction.
 */
package ru.fenvalin.yoradio.events;

public class TimestampEvent {
    public final long timestamp;

    public TimestampEvent(long timestamp) { this.timestamp = timestamp; }
}
