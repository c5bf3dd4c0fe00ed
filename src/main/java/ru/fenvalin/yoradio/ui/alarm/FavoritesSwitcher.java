package ru.fenvalin.yoradio.ui.alarm;

import ru.fenvalin.yoradio.events.FilterCriteriaChangedEvent;

/**
 * Переключение между общим списком радиостанций и избранными.
 */
public interface FavoritesSwitcher {
    /**
     * Switches to the full station list for the given filter event.
     */
    void showAllStations(FilterCriteriaChangedEvent event);
    /**
     * Shows only favourite stations.
     */
    void showFavoritesOnly();
}
