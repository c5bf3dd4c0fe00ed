package ru.fenvalin.yoradio.ui.fragment;

/**
 * Which station set a list shows; each constant documents its own content.
 */
public enum RadioListType {
    /** Список всех радиостанций */
    ALL_RADIO,

    /** Список избранных радиостанций */
    FAVORITES,

    /** Список станций, добавленных пользователем */
    MY_RADIO
}
