/*
 * Realm entity for a genre, identified only by its primary-key id; localized names live in
 * GenreNameRealm rows that point here.
 */
package ru.fenvalin.yoradio.db.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import lombok.Getter;
import lombok.Setter;

@RealmClass
public class GenreRealm extends RealmObject {

    public static final String COLUMN_ID = "id";
    public static final int ALL_GENRES_ID = -1;

    @Getter
    @Setter
    @PrimaryKey
    private long id;

}
