/*
 * Firebase model of the account fields stored directly at users/<uid>: a premium flag and a
 * last-use timestamp. Both are primitives, so reading a node that lacks either key leaves false or
 * 0. Unknown keys, such as the info child, are ignored on read.
 */
package ru.fenvalin.yoradio.data.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class User implements Serializable {

	private static final String FIELD_PREMIUM_STATUS = "premiumStatus";
	private static final String FIELD_TIMESTAMP_LAST_USE = "timestampLastUse";

	@PropertyName(FIELD_PREMIUM_STATUS)
	public boolean premiumStatus;

	@PropertyName(FIELD_TIMESTAMP_LAST_USE)
	public long timestampLastUse;

	public User() {
	}

	public User(boolean premiumStatus, long timestampLastUse) {
		this.premiumStatus = premiumStatus;
		this.timestampLastUse = timestampLastUse;
	}

	/**
	 * Always contains both keys. UserRepository.saveUser passes this map to updateChildren, so
	 * only these two children are rewritten.
	 */
	@Exclude
	public Map<String, Object> toMap() {

		HashMap<String, Object> result = new HashMap<>();
		result.put(FIELD_TIMESTAMP_LAST_USE, timestampLastUse);
		result.put(FIELD_PREMIUM_STATUS, premiumStatus);

		return result;
	}

	@Override
	public String toString() {

		StringBuilder result = new StringBuilder("User{");
		result.append("premiumStatus=").append(premiumStatus);
		result.append(", timestampLastUse=").append(timestampLastUse);
		result.append('}');

		return result.toString();
	}
}
