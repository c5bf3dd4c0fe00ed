/*
 * Firebase model of the profile stored under users/<uid>/info. Choice fields are kept as enum
 * constant names in plain strings, and each enum getter maps the string back by scanning values(),
 * falling back to UNKNOWN. birthDay is kept as epoch milliseconds. toMap feeds
 * UserRepository.saveProfile and leaves out unset fields.
 */
package ru.fenvalin.yoradio.data.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Profile implements Serializable {

	private static final String FIELD_EMAIL = "email";
	private static final String FIELD_OCCUPATION = "occupation";
	private static final String FIELD_INTERESTS = "interests";
	private static final String FIELD_BIRTH = "birthDay";
	private static final String FIELD_SEX = "sex";
	private static final String FIELD_RELATION = "relation";
	private static final String FIELD_SMOKING = "smoking";
	private static final String FIELD_ALCOHOL = "alcohol";

	@PropertyName(FIELD_EMAIL)
	public String email;

	@PropertyName(FIELD_OCCUPATION)
	public String occupation;

	@PropertyName(FIELD_INTERESTS)
	public String interests;

	/**
	 * Boxed Long, so a missing birthDay stays null instead of reading as 0, the epoch.
	 */
	@PropertyName(FIELD_BIRTH)
	public Long birthTimestamp;

	@PropertyName(FIELD_SEX)
	public String sex;

	@PropertyName(FIELD_RELATION)
	public String relation;

	@PropertyName(FIELD_SMOKING)
	public String smoking;

	@PropertyName(FIELD_ALCOHOL)
	public String alcohol;

	public Profile() {
	}

	/**
	 * Matching is exact and case-sensitive: "NEUTRAL" gives NEUTRAL, while "neutral", null or an
	 * unlisted value gives UNKNOWN. getRelation, getSex and getSmoking work the same way.
	 */
	public Alcohol getAlcohol() {

		String alcohol = this.alcohol;

		for (Alcohol one : Alcohol.values()) {

			if (one.name().equals(alcohol)) {
				return one;
			}
		}

		return Alcohol.UNKNOWN;
	}

	public Date getBirthDate() {

		// Returns null when no birth date is stored; otherwise birthTimestamp is read as
		// milliseconds since the epoch.
		return birthTimestamp != null ? new Date(birthTimestamp) : null;
	}

	public String getEmail() {
		return email;
	}

	public String getInterests() {
		return interests;
	}

	public String getOccupation() {
		return occupation;
	}

	public Relation getRelation() {

		String relation = this.relation;

		for (Relation one : Relation.values()) {

			if (one.name().equals(relation)) {
				return one;
			}
		}

		return Relation.UNKNOWN;
	}

	public Sex getSex() {

		String sex = this.sex;

		for (Sex one : Sex.values()) {

			if (one.name().equals(sex)) {
				return one;
			}
		}

		return Sex.UNKNOWN;
	}

	public Smoking getSmoking() {

		String smoking = this.smoking;

		for (Smoking one : Smoking.values()) {

			if (one.name().equals(smoking)) {
				return one;
			}
		}

		return Smoking.UNKNOWN;
	}

	public void setAlcohol(Alcohol alcohol) {
		// Stores the constant's name, which the getter matches exactly. A null argument throws
		// NullPointerException, as it does in the other enum setters and in setBirthDate.
		this.alcohol = alcohol.name();
	}

	public void setBirthDate(Date date) {
		this.birthTimestamp = date.getTime();
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setInterests(String interests) {
		this.interests = interests;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public void setRelation(Relation relation) {
		this.relation = relation.name();
	}

	public void setSex(Sex sex) {
		this.sex = sex.name();
	}

	public void setSmoking(Smoking smoking) {
		this.smoking = smoking.name();
	}

	@Exclude
	public Map<String, Object> toMap() {

		// Only non-null fields go in, so an updateChildren call with this map leaves stored values
		// alone for fields that are null here. A Profile with nothing set yields an empty map.
		HashMap<String, Object> result = new HashMap<>();

		if (email != null) {
			result.put(FIELD_EMAIL, email);
		}
		if (occupation != null) {
			result.put(FIELD_OCCUPATION, occupation);
		}
		if (interests != null) {
			result.put(FIELD_INTERESTS, interests);
		}
		if (birthTimestamp != null) {
			result.put(FIELD_BIRTH, birthTimestamp);
		}
		if (sex != null) {
			result.put(FIELD_SEX, sex);
		}
		if (relation != null) {
			result.put(FIELD_RELATION, relation);
		}
		if (smoking != null) {
			result.put(FIELD_SMOKING, smoking);
		}
		if (alcohol != null) {
			result.put(FIELD_ALCOHOL, alcohol);
		}

		return result;
	}

	/**
	 * UNKNOWN is also the getters' fallback, so storing UNKNOWN and storing nothing read back the
	 * same.
	 */
	public enum Sex {
		UNKNOWN,
		FEMALE,
		MALE
	}

	public enum Relation {
		UNKNOWN,
		SINGLE,
		RELATIONSHIP,
		ENGAGED,
		MARRIED,
		COMPLICATED,
		SEARCHING,
		IN_LOVE
	}

	public enum Smoking {
		UNKNOWN,
		VERY_NEGATIVE,
		NEGATIVE,
		NEUTRAL,
		COMPROMISE,
		POSITIVE
	}

	public enum Alcohol {
		UNKNOWN,
		VERY_NEGATIVE,
		NEGATIVE,
		NEUTRAL,
		COMPROMISE,
		POSITIVE
	}
}
