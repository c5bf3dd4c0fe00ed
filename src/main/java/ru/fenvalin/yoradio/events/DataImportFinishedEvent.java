/*
 * Reports one success flag through isSuccess, and no method here changes it after construction.
 */
package ru.fenvalin.yoradio.events;

public class DataImportFinishedEvent {

    private boolean success;

    public DataImportFinishedEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
