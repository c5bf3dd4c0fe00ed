/*
 * Defines three fixed constants whose ordinal values follow their declaration order.
 */
package ru.fenvalin.yoradio.ui.fragment;

public enum MenuNavigationItem {
    ALL_RADIO,
    FAVORITES,
    MY_RADIO,
}
