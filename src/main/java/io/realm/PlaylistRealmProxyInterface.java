/*
 * Declares realmGet$ and realmSet$ pairs for a String title, a Genre kept under locale and a
 * Station kept under country.
 */
package io.realm;

import ru.fenvalin.yoradio.data.model.Genre;
import ru.fenvalin.yoradio.data.model.Station;

public interface PlaylistRealmProxyInterface {
    public String realmGet$title();
    public void realmSet$title(String value);
    public Genre realmGet$locale();
    public void realmSet$locale(Genre value);
    public Station realmGet$country();
    public void realmSet$country(Station value);
}
