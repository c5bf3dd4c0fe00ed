/*
 * Realm entity for a radio station, holding names, three stream URLs, a country id, linked genres,
 * and sort, published and favorite flags. The COLUMN constants are the field names used in
 * queries, and setName keeps the indexed lowerCaseName in step with name.
 */
package ru.fenvalin.yoradio.db.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;
import lombok.Getter;
import lombok.Setter;

@RealmClass
public class RadioRealm extends RealmObject {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_NAME_LOWER_CASE = "lowerCaseName";
    public static final String COLUMN_COUNTRY_ID = "countryId";
    /**
     * The dotted path queries through the genres list to each genre's id.
     */
    public static final String COLUMN_GENRE_ID = "genres.id";
    public static final String COLUMN_STREAM_LOW = "streamLow";
    public static final String COLUMN_STREAM_NORM = "streamNorm";
    public static final String COLUMN_STREAM_HIGH = "streamHigh";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_LOGO = "logo";
    public static final String COLUMN_IS_FAVORITE = "favorite";
    public static final String COLUMN_SORT = "sort";
    public static final String COLUMN_IS_PUBLISHED = "published";

    /**
     * Id value meaning "no id"; it equals the default of an unset long field.
     */
    public static final int NO_ID = 0;

    public static final String SCHEME = "RadioRealm";

    @Getter
    @Setter
    @PrimaryKey
    private long id;

    @Getter
    @Setter
    @Required
    private String name;

    @Getter
    @Setter
    @Required
    @Index
    private String lowerCaseName;

    @Getter
    @Setter
    private String description;

    @Getter
    @Setter
    @Index
    private long countryId;

    @Getter
    @Setter
    private RealmList<GenreRealm> genres;

    @Getter
    @Setter
    private String streamLow;

    @Getter
    @Setter
    private String streamNorm;

    @Getter
    @Setter
    private String streamHigh;

    @Getter
    @Setter
    private int sort;

    @Getter
    @Setter
    private boolean published;

    @Getter
    @Setter
    @Index
    private boolean favorite;

    /**
     * A new station starts unpublished and not a favorite, with an empty genre list rather than
     * null.
     */
    public RadioRealm() {
        setPublished(false);
        setFavorite(false);
        setGenres(new RealmList<>());
    }


    /**
     * Replaces the Lombok setter so the indexed lower-case copy is refreshed on every rename, e.g.
     * "Rock FM" also stores "rock fm"; a null name throws NullPointerException here.
     */
    public void setName(String name) {
        this.name = name;
        this.lowerCaseName = name.toLowerCase();
    }

}
