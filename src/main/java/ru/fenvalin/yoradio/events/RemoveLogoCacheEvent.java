/*
 * Carries no data, so receivers act on its type alone.
 */
package ru.fenvalin.yoradio.events;

public class RemoveLogoCacheEvent {
    public RemoveLogoCacheEvent() {
    }
}
