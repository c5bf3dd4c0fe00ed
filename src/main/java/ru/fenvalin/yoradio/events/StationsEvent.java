/*
 * Carries a list of Favorite entries as stations; the list is stored and returned as given.
 */
package ru.fenvalin.yoradio.events;

import java.util.List;

import ru.fenvalin.yoradio.data.model.Favorite;

public class StationsEvent {

    private final List<Favorite> stations;

    public StationsEvent(List<Favorite> stations) {
        this.stations = stations;
    }

    public List<Favorite> getStations() {
        return stations;
    }
}
