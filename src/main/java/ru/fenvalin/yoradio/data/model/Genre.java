/*
 * Realm row for a locale, with an id and its code in name, read through the realmGet$ accessors.
 * id has no @PrimaryKey, so Realm does not enforce its uniqueness.
 */
package ru.fenvalin.yoradio.data.model;

import io.realm.GenreRealmProxyInterface;
import io.realm.RealmObject;

public class Genre extends RealmObject implements GenreRealmProxyInterface {

	private long id;
	/** The locale code, such as "en_US". */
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
	public String realmGet$name() {
		return name;
	}

	@Override
	public void realmSet$name(String name) {
		this.name = name;
	}
}
