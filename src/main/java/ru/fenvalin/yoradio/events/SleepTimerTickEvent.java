/*
 * Holds two final long values, a total and the amount left, exposed through getTotal and getLeft.
 */
package ru.fenvalin.yoradio.events;

public class SleepTimerTickEvent {

	private final long msTotal;
	private final long msLeft;

	public SleepTimerTickEvent(long msTotal, long msLeft) {
		this.msTotal = msTotal;
		this.msLeft = msLeft;
	}

	public long getTotal() {
		return msTotal;
	}

	public long getLeft() {
		return msLeft;
	}
}
