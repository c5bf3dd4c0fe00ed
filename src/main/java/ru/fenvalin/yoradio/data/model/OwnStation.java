/*
 * Firebase form of a user's own station and the converter between it and the Realm row
 * OwnStationRealm. Only name, stream and sort are written, under the keys name, stream and
 * position. id and description are excluded, and unknown keys are ignored on read.
 */
package ru.fenvalin.yoradio.data.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@IgnoreExtraProperties
public class OwnStation implements Serializable {

	private static final String FIELD_NAME = "name";
	private static final String FIELD_STREAM = "stream";
	private static final String FIELD_POSITION = "position";

	@Exclude
	public long id;

	@PropertyName(FIELD_NAME)
	public String name;

	@Exclude
	public String description;

	@PropertyName(FIELD_STREAM)
	public String stream;

	@PropertyName(FIELD_POSITION)
	public int sort;

	public OwnStation() {
	}

	public OwnStation(long id, String name, String description, String stream) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.stream = stream;
		// sort defaults to the absolute value of the id, e.g. id -7 gives sort 7; ids beyond int
		// range are truncated by the cast.
		this.sort = (int) Math.abs(id);
	}

	public OwnStation(OwnStationRealm own) {
		this.id = own.realmGet$id();
		this.name = own.realmGet$name();
		this.stream = own.realmGet$stream();
		this.sort = own.realmGet$sort();
		this.description = own.realmGet$description();
	}

	public OwnStationRealm convertToRealm() {

		OwnStationRealm own = new OwnStationRealm();
		own.realmSet$id(id);
		// updateName also fills lowerCaseName and throws if name is null.
		own.updateName(name);
		own.realmSet$description(this.description);
		own.realmSet$sort(sort);
		own.realmSet$stream(stream);
		// Marked as synced, whereas a newly constructed OwnStationRealm starts unsynced.
		own.realmSet$synced(true);
		return own;
	}

	public Map<String, Object> toMap() {

		// Unlike Profile.toMap, every key is put even when its value is null.
		HashMap<String, Object> result = new HashMap<>();
		result.put(FIELD_NAME, name);
		result.put(FIELD_STREAM, stream);
		result.put(FIELD_POSITION, sort);

		return result;
	}

	@Override
	public String toString() {

		return String.format(Locale.US, "OwnStation[id='%d', name='%s', stream='%s', sort='%d]",
				id, name, stream, sort);
	}
}
