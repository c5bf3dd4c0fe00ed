package ru.fenvalin.yoradio.data.model;

import io.realm.PlaylistRealmProxyInterface;
import io.realm.RealmObject;

/**
 * Realm model of a country's name in one locale. Data is reached through the realmGet$/realmSet$
 * accessors, which Realm overrides for managed objects.
 */
public class Playlist extends RealmObject implements PlaylistRealmProxyInterface {

	private String title;
	private Genre locale;
	private Station country;

	public Playlist() {
	}

	public String getName() {
		return realmGet$title();
	}

	public Station getStation() {
		return realmGet$country();
	}

	@Override
	public String realmGet$title() {
		return title;
	}

	@Override
	public Genre realmGet$locale() {
		return locale;
	}

	@Override
	public Station realmGet$country() {
		return country;
	}

	@Override
	public void realmSet$title(String title) {
		this.title = title;
	}

	@Override
	public void realmSet$country(Station country) {
		this.country = country;
	}

	@Override
	public void realmSet$locale(Genre locale) {
		this.locale = locale;
	}
}
