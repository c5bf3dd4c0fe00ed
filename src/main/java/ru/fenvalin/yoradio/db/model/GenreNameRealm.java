/*
 * Realm entity linking a genre and a locale to the genre's required display name in that language.
 */
package ru.fenvalin.yoradio.db.model;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;
import lombok.Getter;
import lombok.Setter;

@RealmClass
public class GenreNameRealm extends RealmObject {

    /**
     * Dotted columns query through the link to the related object's id; COLUMN_LOCALE names the
     * link itself.
     */
    public static final String COLUMN_LOCALE_ID = "locale.id";
    public static final String COLUMN_LOCALE = "locale";
    public static final String COLUMN_GENRE_ID = "genre.id";
    public static final String COLUMN_NAME = "name";

    @Getter
    @Setter
    private LocaleRealm locale;

    @Getter
    @Setter
    @Required
    private String name;

    @Getter
    @Setter
    private GenreRealm genre;
}
