/*
 * Holds a single success flag that is set once at construction.
 */
package ru.fenvalin.yoradio.events;

public class ComplaintSentEvent {

	public final boolean success;

	public ComplaintSentEvent(boolean success) {
		this.success = success;
	}
}
