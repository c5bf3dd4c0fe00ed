/*
 * Immutable value holding a single connected flag set at construction.
 */
package ru.fenvalin.yoradio.events;

public class ConnectionState {
    public final boolean connected;
    public ConnectionState(boolean connected) { this.connected = connected; }
}
