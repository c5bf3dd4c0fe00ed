package ru.fenvalin.yoradio.events;

public class CleanupRequest {

	public CleanupRequest(CleanupRequest.CleanupMode mode, String request) {}

    /**
     * The three constants take ordinals 0, 1 and 2 in declared order.
     */
    public enum CleanupMode {
        REMOVE_PREVIOUSLY,
        REMOVE_FINAL,
        CANCEL
    }
}
