package ru.fenvalin.yoradio.events;

public class CleanupRequest {

	private final CleanupRequest.CleanupMode mode;
	private final String request;

	/**
	 * The request names the record (its id) the mode applies to.
	 */
	public CleanupRequest(CleanupRequest.CleanupMode mode, String request) {
		this.mode = mode;
		this.request = request;
	}

	public CleanupRequest.CleanupMode getAction() {
		return mode;
	}

	public String getTrackId() {
		return request;
	}

    /**
     * The three constants take ordinals 0, 1 and 2 in declared order.
     */
    public enum CleanupMode {
        REMOVE_PREVIOUSLY,
        REMOVE_FINAL,
        CANCEL
    }
}
