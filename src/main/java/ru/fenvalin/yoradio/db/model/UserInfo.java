/*
 * Firebase record of optional profile details: e-mail, occupation, interests, a birth timestamp
 * and four categorical fields. The categorical fields are stored as enum name strings, and their
 * getters map a stored string back through a findByName lookup that falls back to UNKNOWN, so
 * missing or unexpected data never yields null. toMap collects only the fields that are set.
 */
package ru.fenvalin.yoradio.db.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class UserInfo implements Serializable {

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
     * Milliseconds since the epoch, as from Date.getTime, stored under "birthDay"; the boxed type
     * lets an unset birth date stay null.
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

    @Nullable
    public String getEmail() {
        return email;
    }

    public void setEmail(@Nullable String email) {
        this.email = email;
    }

    @Nullable
    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(@Nullable String occupation) {
        this.occupation = occupation;
    }

    @Nullable
    public String getInterests() {
        return interests;
    }

    public void setInterests(@Nullable String interests) {
        this.interests = interests;
    }

    @Nullable
    public Date getBirthDate() {
        // Returns null when no timestamp was stored, otherwise a new Date on each call.
        return birthTimestamp != null ? new Date(birthTimestamp) : null;
    }

    /**
     * The date must be non-null; this class offers no setter that clears the birth date back to
     * null.
     */
    public void setBirthDate(@NonNull Date date) {
        this.birthTimestamp = date.getTime();
    }

    /**
     * Sex types
     */
    
    public enum Sex {
        UNKNOWN, FEMALE, MALE;

        /**
         * Case-sensitive match on the constant name, so null or an unmatched string, e.g.
         * "female", gives UNKNOWN.
         */
        public static @NonNull Sex findByName(@Nullable String name) {
            for (Sex value : Sex.values()) {
                if (value.name().equals(name)) {
                    return value;
                }
            }

            return UNKNOWN;
        }
    }

    @NonNull
    public Sex getSex() {
        // A null field or any unmatched string reads as UNKNOWN, so callers need no null check.
        return Sex.findByName(sex);
    }

    public void setSex(@NonNull Sex sex) {
        // Stores the constant name, e.g. MALE becomes "MALE"; setting UNKNOWN stores the string
        // "UNKNOWN", not null, so toMap will include it.
        this.sex = sex.name();
    }

    /**
     * Relationship types
     */
    
    public enum Relation {
        UNKNOWN, SINGLE, RELATIONSHIP, ENGAGED, MARRIED, COMPLICATED, SEARCHING, IN_LOVE;

        /**
         * Same rule as Sex.findByName: an exact name match, otherwise UNKNOWN.
         */
        public static @NonNull Relation findByName(@Nullable String name) {
            for (Relation value : Relation.values()) {
                if (value.name().equals(name)) {
                    return value;
                }
            }

            return UNKNOWN;
        }
    }

    @NonNull
    public Relation getRelation() {
        return Relation.findByName(relation);
    }

    public void setRelation(@NonNull Relation relation) {
        this.relation = relation.name();
    }

    /**
     * Smoking attitude types
     */
    
    public enum Smoking {
        UNKNOWN, VERY_NEGATIVE, NEGATIVE, NEUTRAL, COMPROMISE, POSITIVE;

        /**
         * Exact name match, otherwise UNKNOWN.
         */
        public static @NonNull Smoking findByName(@Nullable String name) {
            for (Smoking value : Smoking.values()) {
                if (value.name().equals(name)) {
                    return value;
                }
            }

            return UNKNOWN;
        }
    }

    @NonNull
    public Smoking getSmoking() {
        return Smoking.findByName(smoking);
    }

    public void setSmoking(@NonNull Smoking smoking) {
        this.smoking = smoking.name();
    }

    /**
     * Alcohol attitude types
     */
    
    public enum Alcohol {
        UNKNOWN, VERY_NEGATIVE, NEGATIVE, NEUTRAL, COMPROMISE, POSITIVE;

        /**
         * Exact name match, otherwise UNKNOWN.
         */
        public static @NonNull Alcohol findByName(@Nullable String name) {
            for (Alcohol value : Alcohol.values()) {
                if (value.name().equals(name)) {
                    return value;
                }
            }

            return UNKNOWN;
        }
    }

    @NonNull
    public Alcohol getAlcohol() {
        return Alcohol.findByName(alcohol);
    }

    public void setAlcohol(@NonNull Alcohol alcohol) {
        this.alcohol = alcohol.name();
    }

    /**
     * Only non-null fields go into the map, so absent fields are never sent as nulls. For example,
     * with only email and sex set, the result holds just the "email" and "sex" keys.
     */
    @Exclude
    public Map<String, Object> toMap() {
        final Map<String, Object> result = new HashMap<>();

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
}
