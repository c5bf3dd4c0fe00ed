/*
 * Firebase model of a favorite's position, stored under the key position. radioId is excluded and
 * unknown keys are ignored on read, so a read leaves radioId at 0; toString omits it as well.
 */
package ru.fenvalin.yoradio.data.model;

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

	public Favorite() {
	}

	public int getPosition() {
		return position;
	}

	@Override
	public String toString() {

		StringBuilder result = new StringBuilder("Favorite{");
		result.append("position=").append(position);
		result.append('}');

		return result.toString();
	}

	public Favorite(int position) {
		this.position = position;
	}

}
