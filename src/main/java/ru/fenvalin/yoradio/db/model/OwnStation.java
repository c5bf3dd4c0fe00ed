/*
 * User-defined station that moves between Firebase and the local Realm store. Name, stream and
 * sort are mapped to Firebase keys, while id and description stay local. The RadioRealm
 * constructor and convertToRealm copy fields in each direction, and toMap builds the same three
 * keys for writing.
 */
package ru.fenvalin.yoradio.db.model;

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

    @PropertyName(FIELD_STREAM)
    public String stream;

    /**
     * Sort order is stored in Firebase under "position", the same key toMap writes.
     */
    @PropertyName(FIELD_POSITION)
    public int sort;

    @Exclude
    public String description;

    public OwnStation() {
    }

    public OwnStation(long id, String name,
                      String description,
                      String stream) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.stream = stream;
        // The default sort comes from the id's magnitude, e.g. id -7 gives sort 7.
        this.sort = (int) Math.abs(id);
    }

    public OwnStation(RadioRealm radioRealm) {
        this.id = radioRealm.getId();
        this.name = radioRealm.getName();
        this.stream = radioRealm.getStreamNorm();
        this.sort = radioRealm.getSort();
        this.description = radioRealm.getDescription();
    }

    /**
     * Only the normal stream is carried over, so the low and high streams stay null, and the row
     * is marked published. Name must be non-null, because setName lowercases it.
     */
    public RadioRealm convertToRealm() {
        RadioRealm realm = new RadioRealm();
        realm.setId(id);
        realm.setName(name);
        realm.setDescription(description);
        realm.setSort(sort);
        realm.setStreamNorm(stream);
        realm.setPublished(true);
        return realm;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "OwnStation[id='%d', name='%s', stream='%s', sort='%d]",
                id, name, stream, sort);
    }

    public Map<String, Object> toMap() {
        final Map<String, Object> result = new HashMap<>();

        result.put(FIELD_NAME, name);
        result.put(FIELD_STREAM, stream);
        result.put(FIELD_POSITION, sort);

        return result;
    }
}
