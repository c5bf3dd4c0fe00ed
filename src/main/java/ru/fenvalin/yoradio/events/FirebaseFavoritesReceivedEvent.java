/*
 * Wraps a list of Favorite records, and getFavorites hands back the very list that was passed in,
 * not a copy.
 */
package ru.fenvalin.yoradio.events;

import java.util.List;

import ru.fenvalin.yoradio.db.model.Favorite;

public class FirebaseFavoritesReceivedEvent {
	private final List<Favorite> favorites;

	public FirebaseFavoritesReceivedEvent(List<Favorite> favorites) {
		this.favorites = favorites;
	}

	public List<Favorite> getFavorites() {
		return favorites;
	}
}
