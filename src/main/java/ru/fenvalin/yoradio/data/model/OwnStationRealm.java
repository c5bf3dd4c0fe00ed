package ru.fenvalin.yoradio.data.model;

import io.realm.OwnStationRealmRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Realm-stored form of a user station. It adds local flags (deleted, synced, timestamp) and fields
 * that OwnStation does not carry.
 */
public class OwnStationRealm extends RealmObject implements OwnStationRealmRealmProxyInterface {

	private long id;
	private boolean deleted;
	private long timestamp;
	private boolean synced;
	private String name;
	private String lowercaseName;
	private String description;
	private String stream;
	private String alias;
	private String note;
	private String imageUrl;
	private RealmList<Rating2> ratings;
	private int sort;

	/**
	 * New objects start unsynced and not deleted, with an empty ratings list, so ratings is never
	 * null on a fresh instance.
	 */
	public OwnStationRealm() {

		realmSet$synced(false);
		realmSet$deleted(false);
		realmSet$ratings(new RealmList<Rating2>());
	}

	/**
	 * Set the name only through this method, so that lowercaseName stays in step with it. name
	 * must be non-null. toLowerCase() uses the default locale.
	 */
	public void updateName(String name) {

		realmSet$name(name);
		realmSet$lowercaseName(name.toLowerCase());
	}

	/**
	 * Public getters delegate to realmGet$ so that managed instances return stored values rather
	 * than the Java fields.
	 */
	public long getId() {
		return realmGet$id();
	}

	public int getSort() {
		return realmGet$sort();
	}

	public String getImageUrl() {
		return realmGet$imageUrl();
	}

	public String getAlias() {
		return realmGet$alias();
	}

	@Override
	public long realmGet$id() {
		return id;
	}

	@Override
	public String realmGet$name() {
		return name;
	}

	@Override
	public String realmGet$description() {
		return description;
	}

	@Override
	public boolean realmGet$synced() {
		return synced;
	}

	@Override
	public String realmGet$lowercaseName() {
		return lowercaseName;
	}

	@Override
	public String realmGet$alias() { return alias; }

	@Override
	public RealmList realmGet$ratings() {
		return ratings;
	}

	@Override
	public boolean realmGet$deleted() {
		return deleted;
	}

	@Override
	public long realmGet$timestamp() {
		return timestamp;
	}

	@Override
	public int realmGet$sort() {
		return sort;
	}

	@Override
	public String realmGet$imageUrl() {
		return imageUrl;
	}

	@Override
	public String realmGet$stream() {
		return stream;
	}

	@Override
	public String realmGet$note() {
		return note;
	}

	@Override
	public void realmSet$sort(int sort) {
		this.sort = sort;
	}

	@Override
	public void realmSet$deleted(boolean deleted) {
		this.deleted = deleted;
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
	public void realmSet$synced(boolean synced) {
		this.synced = synced;
	}

	@Override
	public void realmSet$timestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public void realmSet$alias(String alias) {
		this.alias = alias;
	}

	@Override
	public void realmSet$stream(String stream) {
		this.stream = stream;
	}

	@Override
	public void realmSet$lowercaseName(String lowercaseName) {
		this.lowercaseName = lowercaseName;
	}

	@Override
	public void realmSet$imageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public void realmSet$note(String note) {
		this.note = note;
	}

	@Override
	public void realmSet$description(String description) {
		this.description = description;
	}

	@Override
	public void realmSet$ratings(RealmList ratings) {
		this.ratings = ratings;
	}
}
