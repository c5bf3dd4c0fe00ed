/*
 * Declares three pairs of realmGet$ and realmSet$ accessors, for a GenreRealm reference, a String
 * name and a LocaleRealm reference.
 */
package io.realm;

import ru.fenvalin.yoradio.db.model.GenreRealm;
import ru.fenvalin.yoradio.db.model.LocaleRealm;

public interface GenreNameRealmRealmProxyInterface {
    public GenreRealm realmGet$genre();
    public void realmSet$genre(GenreRealm value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public LocaleRealm realmGet$locale();
    public void realmSet$locale(LocaleRealm value);
}
