/*
 * Holds one position as a long, read back through getPosition.
 */
package ru.fenvalin.yoradio.events;

public class SeekToRecordPositionCommand {
	private long mPosition;

	public SeekToRecordPositionCommand(long position) {
		mPosition = position;
	}

	public long getPosition() {
		return mPosition;
	}
}
