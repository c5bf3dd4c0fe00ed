/*
 * Realm entity for a country, keyed by a numeric id and carrying a required, indexed ISO string
 * for lookups.
 */
package ru.fenvalin.yoradio.db.model;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;
import lombok.Getter;
import lombok.Setter;

@RealmClass
public class CountryRealm extends RealmObject {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ISO = "iso";
    /**
     * Paired constants for a pseudo-country entry, so code matching on either the iso or id column
     * can compare against them.
     */
    public static final String ALL_COUNTRIES_ISO = "no_NO";
    public static final int ALL_COUNTRIES_ID = -1;

    @Getter
    @Setter
    @PrimaryKey
    private long id;

    @Getter
    @Setter
    @Index
    @Required
    private String iso;

}
