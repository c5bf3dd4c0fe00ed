/*
 * Carries a single int volume, fixed when the command is built.
 */
package ru.fenvalin.yoradio.events;

public class VolumeCommand {
	public final int volume;

	public VolumeCommand(int volume) {
		this.volume = volume;
	}
}
