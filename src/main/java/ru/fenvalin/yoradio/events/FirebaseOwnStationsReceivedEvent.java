/*
 * Holds a list of RadioRealm stations given at construction, and getOwnStations returns that same
 * list object.
 */
package ru.fenvalin.yoradio.events;

import java.util.List;

import ru.fenvalin.yoradio.db.model.RadioRealm;

public class FirebaseOwnStationsReceivedEvent {
	private final List<RadioRealm> ownStations;

	public FirebaseOwnStationsReceivedEvent(List<RadioRealm> ownStations) {
		this.ownStations = ownStations;
	}

	public List<RadioRealm> getOwnStations() {
		return ownStations;
	}
}
