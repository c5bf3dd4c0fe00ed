/*
 * Firebase-mapped record of a favourite's position; position is written under the key "position",
 * while radioId is excluded, so it is neither written to nor read from the database.
 */
package ru.fenvalin.yoradio.db.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;

import java.io.Serializable;

@IgnoreExtraProperties
public class Favorite implements Serializable {

    @Exclude
    public long radioId;

    @PropertyName("position")
    public int position;

    /**
     * The no-argument constructor lets Firebase instantiate the class when reading data.
     */
    public Favorite() {
    }

    public Favorite(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Favorite{");
        sb.append("position=").append(position);
        sb.append('}');
        return sb.toString();
    }

    public int getPosition() {
        return position;
    }

}
