/*
 * Realm entity holding one localized name for a country: it links a LocaleRealm and a CountryRealm
 * to a required name string.
 */
package ru.fenvalin.yoradio.db.model;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;
import lombok.Getter;
import lombok.Setter;

@RealmClass
public class CountryNameRealm extends RealmObject {

    public static final String COLUMN_NAME = "name";
    /**
     * Dotted paths let queries filter through the linked object's id field instead of the link
     * itself.
     */
    public static final String COLUMN_LOCALE_ID = "locale.id";
    public static final String COLUMN_COUNTRY_ID = "country.id";

    @Getter
    @Setter
    private LocaleRealm locale;

    @Getter
    @Setter
    @Required
    private String name;

    @Getter
    @Setter
    private CountryRealm country;
}
