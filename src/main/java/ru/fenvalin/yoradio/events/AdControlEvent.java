/*
 * Immutable holder for a single adVisible flag, fixed at construction.
 */
package ru.fenvalin.yoradio.events;

public class AdControlEvent {
	public final boolean adVisible;

	public AdControlEvent(boolean adVisible) {
		this.adVisible = adVisible;
	}
}
