/*
 * Pairs a recording State with a bytesRecorded count, both fixed at construction.
 */
package ru.fenvalin.yoradio.events;

public class RecordStateEvent {

    public enum State {
		STARTED, IN_PROGRESS, STOPPED, ERROR
	}

	public final State state;
    public final long bytesRecorded;

	public RecordStateEvent(State state, long bytesRecorded) {
		this.state = state;
		this.bytesRecorded = bytesRecorded;
	}
}
