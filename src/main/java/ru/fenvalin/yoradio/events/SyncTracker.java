/*
 * Holds a fixed sync status plus a separate finished flag that starts false and can only be set to
 * true, through markFinished.
 */
package ru.fenvalin.yoradio.events;

public class SyncTracker {
    public final Status2 status;

    public SyncTracker(Status2 status) {
        this.status = status;
    }
    private boolean finished;

    public enum Status2 { STARTED, FINISHED_USER_COUNTRY, FINISHED, FINISHED_WITH_ERRORS, UPTODATE, FAILED }

    public boolean isFinished() {
        return finished;
    }

    public void markFinished() {
        this.finished = true;
    }
}
