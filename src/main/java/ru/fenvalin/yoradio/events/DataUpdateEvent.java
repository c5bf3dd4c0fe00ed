/*
 * Pairs a fixed Status with a consumed flag that starts false and can only ever be switched to
 * true.
 */
package ru.fenvalin.yoradio.events;

public class DataUpdateEvent {

    public enum Status {
        STARTED, FINISHED_USER_COUNTRY, FINISHED, FINISHED_WITH_ERRORS, UPTODATE, FAILED
    }

    public final Status status;

    public DataUpdateEvent(Status status) {
        this.status = status;
    }

    private boolean consumed;

    public boolean isConsumed() {
        return consumed;
    }
    /**
     * One-way switch: nothing here resets consumed, so repeated calls leave it true.
     */
    public void setConsumed() {
        consumed = true;
    }
}
