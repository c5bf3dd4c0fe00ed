/*
 * Pairs a removal Action with a required track id. Both are non-null by annotation and fixed after
 * construction.
 */
package ru.fenvalin.yoradio.events;

import androidx.annotation.NonNull;

public class RemoveRecordCommand {

	public enum Action {
		REMOVE_PREVIOUSLY, REMOVE_FINAL, CANCEL
	}

	private final Action action;
	private final String trackId;

	public RemoveRecordCommand(@NonNull Action action, @NonNull String trackId) {
		this.action = action;
		this.trackId = trackId;
	}

	@NonNull
	public Action getAction() {
		return action;
	}

	@NonNull
	public String getTrackId() {
		return trackId;
	}
}
