package ru.fenvalin.yoradio.data.model;

import io.realm.Rating2RealmProxyInterface;
import io.realm.RealmObject;

/**
 * Realm model holding one numeric rating, reached only through its accessors.
 */
public class Rating2 extends RealmObject implements Rating2RealmProxyInterface {

	private long value;

	public Rating2() {
	}

	@Override
	public long realmGet$value() {
		return value;
	}

	@Override
	public void realmSet$value(long value) {
		this.value = value;
	}
}
