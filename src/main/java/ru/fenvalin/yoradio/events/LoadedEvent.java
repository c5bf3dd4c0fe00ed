package ru.fenvalin.yoradio.events;

import ru.fenvalin.yoradio.country.CountryRequest;

public class LoadedEvent {
    /**
     * Holds the CountryRequest given at construction; the field is never reassigned.
     */
    public final CountryRequest value;

    public LoadedEvent(CountryRequest value) {
        this.value = value;
    }
}
