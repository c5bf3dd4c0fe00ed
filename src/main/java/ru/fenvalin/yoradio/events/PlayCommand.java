/*
 * Carries one radio id as a final long, set once.
 */
package ru.fenvalin.yoradio.events;

public class PlayCommand {
    public final long radioId;
    public PlayCommand(long radioId) {
        this.radioId = radioId;
    }
}
