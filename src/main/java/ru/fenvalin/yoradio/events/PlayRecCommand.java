/*
 * Pairs a Command value with an optional track id, and the command-only constructor delegates with
 * a null id.
 */
package ru.fenvalin.yoradio.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PlayRecCommand {
	public enum Command {
		PLAY,
		PAUSE,
		STOP,
		SKIP_PREV,
		SKIP_NEXT
	}

	private final Command mCommand;
	private final String mTrackId;

	public PlayRecCommand(@Nullable String trackId, @NonNull Command command) {
		mTrackId = trackId;
		mCommand = command;
	}

	public PlayRecCommand(@NonNull Command command) {
		this(null, command);
	}

	/**
	 * Null when the command was built through the one-argument constructor.
	 */
	@Nullable
	public String getTrackId() {
		return mTrackId;
	}

	@NonNull
	public Command getCommand() {
		return mCommand;
	}
}
