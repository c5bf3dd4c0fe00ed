/*
 * Realm entity for a locale, keyed by a numeric id and carrying a required locale string; the name
 * entities link to it and query it by id.
 */
package ru.fenvalin.yoradio.db.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;
import lombok.Getter;
import lombok.Setter;

@RealmClass
public class LocaleRealm extends RealmObject {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LOCALE = "locale";

    @Getter
    @Setter
    @PrimaryKey
    private long id;

    @Getter
    @Setter
    @Required
    private String locale;

}
