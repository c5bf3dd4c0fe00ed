/*
 * Declares realmGet$/realmSet$ pairs for a String name, a Genre held under locale and a Rating2
 * held under genre.
 */
package io.realm;

import ru.fenvalin.yoradio.data.model.Genre;
import ru.fenvalin.yoradio.data.model.Rating2;

public interface BookmarkRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public Genre realmGet$locale();
    public void realmSet$locale(Genre value);
    public Rating2 realmGet$genre();
    public void realmSet$genre(Rating2 value);
}
