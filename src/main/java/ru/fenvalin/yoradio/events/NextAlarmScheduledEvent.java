/*
 * Holds a single timeLeftReport string, fixed at construction.
 */
package ru.fenvalin.yoradio.events;

public class NextAlarmScheduledEvent {

    public final String timeLeftReport;

    public NextAlarmScheduledEvent(String timeLeftReport) {
        this.timeLeftReport = timeLeftReport;
    }
}
