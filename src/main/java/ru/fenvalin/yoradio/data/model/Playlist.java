package ru.fenvalin.yoradio.data.model;

import io.realm.PlaylistRealmProxyInterface;
import io.realm.RealmObject;

/**
 * Realm model. Data is reached only through the realmGet$/realmSet$ accessors, which Realm
 * overrides for managed objects, so the fields hold data only on unmanaged instances.
 */
public class Playlist extends RealmObject implements PlaylistRealmProxyInterface {

	private String title;
	private Genre genre;
	private Station station;

	public Playlist() {
	}

	@Override
	public String realmGet$title() {
		return title;
	}

	@Override
	public Genre realmGet$genre() {
		return genre;
	}

	@Override
	public Station realmGet$station() {
		return station;
	}

	@Override
	public void realmSet$title(String title) {
		this.title = title;
	}

	@Override
	public void realmSet$station(Station station) {
		this.station = station;
	}

	@Override
	public void realmSet$genre(Genre genre) {
		this.genre = genre;
	}
}
