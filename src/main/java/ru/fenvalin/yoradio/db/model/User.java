/*
 * Firebase record of a user's premium flag and last-use timestamp. It is read through the public
 * fields and the no-argument constructor, and written as a key map through toMap.
 */
package ru.fenvalin.yoradio.db.model;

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

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("User{");
        sb.append("premiumStatus=").append(premiumStatus);
        sb.append(", timestampLastUse=").append(timestampLastUse);
        sb.append('}');
        return sb.toString();
    }

    @Exclude
    public Map<String, Object> toMap() {
        final Map<String, Object> result = new HashMap<>();
        result.put(FIELD_TIMESTAMP_LAST_USE, timestampLastUse);
        result.put(FIELD_PREMIUM_STATUS, premiumStatus);
        return result;
    }
}
