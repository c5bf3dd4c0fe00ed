/*
 * Keeps each field behind a realmGet$/realmSet$ pair that Realm's proxy overrides for managed
 * objects. The public getters call these accessors rather than reading the fields, so managed rows
 * return stored data. The constructor gives a new row unsynced and undeleted flags and an empty,
 * unmanaged genre list. OwnStation converts to and from this class, carrying only id, name,
 * description, stream and sort.
 */
package ru.fenvalin.yoradio.data.model;

import io.realm.OwnStationRealmRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-stored form of every station: catalog ones (id 0 and up, with their country, genres,
 * streams and favorite flag) and the user's own (negative ids). It adds local flags (deleted,
 * synced, timestamp) and fields that OwnStation does not carry.
 */
public class OwnStationRealm extends RealmObject implements OwnStationRealmRealmProxyInterface {

	/**
	 * Realm keeps one row per id, so catalog and own stations share a single id space.
	 */
	@PrimaryKey
	private long id;
	/**
	 * deleted, timestamp and synced are local state with no counterpart in OwnStation;
	 * OwnStation.convertToRealm sets synced to true.
	 */
	private boolean deleted;
	private long timestamp;
	private boolean synced;
	private String name;
	/**
	 * Filled only by updateName; calling realmSet$name directly leaves this field holding the
	 * previous value.
	 */
	private String lowerCaseName;
	private String description;
	private String stream;
	private String streamLow;
	private String streamHigh;
	private String alias;
	private String note;
	private String imageUrl;
	private RealmList<Rating2> genres;
	/**
	 * OwnStation writes this to Firebase as position, and its constructor derives it from the id.
	 */
	private int sort;
	private long countryId;
	private boolean published;
	private boolean favorite;

	public OwnStationRealm() {

		realmSet$synced(false);
		realmSet$deleted(false);
		// Created here so that getRatings returns an empty list rather than null for rows built in
		// code.
		realmSet$genres(new RealmList<Rating2>());
	}

	public void updateName(String name) {

		realmSet$name(name);
		// toLowerCase uses the device's default locale, and a null name throws
		// NullPointerException.
		realmSet$lowerCaseName(name.toLowerCase());
	}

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

	public String getName() {
		return realmGet$name();
	}

	public String getDescription() {
		return realmGet$description();
	}

	/**
	 * Returns the main stream field; streamLow and streamHigh have their own getters.
	 */
	public String getUrl() {
		return realmGet$stream();
	}

	public String getStreamLow() {
		return realmGet$streamLow();
	}

	public String getStreamHigh() {
		return realmGet$streamHigh();
	}

	/**
	 * Returns the genres list, whose elements are Rating2 rows.
	 */
	public RealmList<Rating2> getRatings() {
		return realmGet$genres();
	}

	public long getCountryId() {
		return realmGet$countryId();
	}

	public boolean isPublished() {
		return realmGet$published();
	}

	public boolean isFavorite() {
		return realmGet$favorite();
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
	public String realmGet$lowerCaseName() {
		return lowerCaseName;
	}

	@Override
	public String realmGet$alias() { return alias; }

	@Override
	public RealmList realmGet$genres() {
		return genres;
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
	public String realmGet$streamLow() {
		return streamLow;
	}

	@Override
	public String realmGet$streamHigh() {
		return streamHigh;
	}

	@Override
	public long realmGet$countryId() {
		return countryId;
	}

	@Override
	public boolean realmGet$published() {
		return published;
	}

	@Override
	public boolean realmGet$favorite() {
		return favorite;
	}

	@Override
	public void realmSet$streamLow(String streamLow) {
		this.streamLow = streamLow;
	}

	@Override
	public void realmSet$streamHigh(String streamHigh) {
		this.streamHigh = streamHigh;
	}

	@Override
	public void realmSet$countryId(long countryId) {
		this.countryId = countryId;
	}

	@Override
	public void realmSet$published(boolean published) {
		this.published = published;
	}

	@Override
	public void realmSet$favorite(boolean favorite) {
		this.favorite = favorite;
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
	public void realmSet$lowerCaseName(String lowerCaseName) {
		this.lowerCaseName = lowerCaseName;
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
	public void realmSet$genres(RealmList genres) {
		this.genres = genres;
	}
}
