package ru.fenvalin.yoradio.events;

import ru.fenvalin.yoradio.country.CountryRequest;

public class LoadingEvent {
    /**
     * Holds the CountryRequest given at construction; the field is never reassigned.
     */
    public final CountryRequest value;

    public LoadingEvent(CountryRequest value) {
        this.value = value;
    }
}
