package ru.fenvalin.yoradio.data.model;

import io.realm.Rating2RealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm model of a genre: its id, which the localised names and the stations link to.
 */
public class Rating2 extends RealmObject implements Rating2RealmProxyInterface {

	@PrimaryKey
	private long id;

	public Rating2() {
	}

	public long getId() {
		return realmGet$id();
	}

	@Override
	public long realmGet$id() {
		return id;
	}

	@Override
	public void realmSet$id(long id) {
		this.id = id;
	}
}
