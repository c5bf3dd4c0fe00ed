/*
 * Carries a list of OwnStationRealm entries as categories; the list reference is kept and returned
 * without copying.
 */
package ru.fenvalin.yoradio.events;

import java.util.List;

import ru.fenvalin.yoradio.data.model.OwnStationRealm;

public class CategoriesEvent {
    private final List<OwnStationRealm> categories;

    public CategoriesEvent(List<OwnStationRealm> categories) {
        this.categories = categories;
    }

    public List<OwnStationRealm> getCategories() {
        return categories;
    }
}
