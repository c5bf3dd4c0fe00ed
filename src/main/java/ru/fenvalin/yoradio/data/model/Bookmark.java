/*
 * Pairs a name with a Genre row, the locale, and a Rating2 row, the genre that is named. The
 * getters go through the realmGet$ accessors, so managed proxies return stored values.
 */
package ru.fenvalin.yoradio.data.model;

import io.realm.BookmarkRealmProxyInterface;
import io.realm.RealmObject;

/**
 * Realm model of a genre's name in one locale, reached through its realmGet$/realmSet$ accessors.
 */
public class Bookmark extends RealmObject implements BookmarkRealmProxyInterface {

	private String name;
	private Genre locale;
	private Rating2 genre;

	public Bookmark() {
	}

	public String getName() {
		return realmGet$name();
	}

	/**
	 * Returns the linked Rating2. The locale link has no plain getter and is read through
	 * realmGet$locale.
	 */
	public Rating2 getEntity() {
		return realmGet$genre();
	}

	@Override
	public String realmGet$name() {
		return name;
	}

	@Override
	public Genre realmGet$locale() {
		return locale;
	}

	@Override
	public Rating2 realmGet$genre() {
		return genre;
	}

	@Override
	public void realmSet$name(String name) {
		this.name = name;
	}

	@Override
	public void realmSet$genre(Rating2 genre) {
		this.genre = genre;
	}

	@Override
	public void realmSet$locale(Genre locale) {
		this.locale = locale;
	}
}
