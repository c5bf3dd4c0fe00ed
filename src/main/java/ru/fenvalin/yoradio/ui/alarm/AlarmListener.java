package ru.fenvalin.yoradio.ui.alarm;

import ru.fenvalin.yoradio.events.LoadedEvent;

/**
 * Callbacks for a changed station filter and an updated alarm.
 */
public interface AlarmListener {
    /**
     * Фильтр выборки радиостанций изменился
     * @param filter фильтр
     */
    void onFilterChanged(LoadedEvent filter);

    void onAlarmUpdated();
}
