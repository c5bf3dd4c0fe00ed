/*
 * Holds one int volume value, set once at construction.
 */
package ru.fenvalin.yoradio.events;

public class VolumeChangedEvent {
	public final int volume;

	public VolumeChangedEvent(int volume) {
		this.volume = volume;
	}
}
