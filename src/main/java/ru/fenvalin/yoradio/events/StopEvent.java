/*
 * Carries no fields, so receivers react to its type alone.
 */
package ru.fenvalin.yoradio.events;

public class StopEvent {
    public StopEvent() {
    }
}
