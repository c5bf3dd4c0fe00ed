/*
 * Realm row for a country, holding a primary-key id and its code in name, both read through the
 * realmGet$ accessors. Playlist rows link to it as their country, and the primary key keeps one
 * row per id.
 */
package ru.fenvalin.yoradio.data.model;

import io.realm.RealmObject;
import io.realm.StationRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class Station extends RealmObject implements StationRealmProxyInterface {

	@PrimaryKey
	private long id;
	/** The lower-case ISO code of the country, such as "ru". */
	private String name;

	public long getId() {
		return realmGet$id();
	}

	public String getName() {
		return realmGet$name();
	}

	@Override
	public long realmGet$id() {
		return id;
	}

	@Override
	public void realmSet$id(long id) {
		this.id = id;
	}

	@Override
	public void realmSet$name(String name) {
		this.name = name;
	}

	@Override
	public String realmGet$name() {
		return name;
	}
}
