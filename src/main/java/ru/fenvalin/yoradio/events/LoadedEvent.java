package ru.fenvalin.yoradio.events;

import ru.fenvalin.yoradio.data.FilterCriteria;

public class LoadedEvent {
    /**
     * Holds the FilterCriteria given at construction; the field is never reassigned.
     */
    public final FilterCriteria value;

    public LoadedEvent(FilterCriteria value) {
        this.value = value;
    }
}
