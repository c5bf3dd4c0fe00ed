package ru.fenvalin.yoradio.ad;

/**
 * типы представлений нативных объявлений
 */

public enum  NativeAdViewType {
    LIST, // для списков
    GRID, // для сеток
    /**
     * Player screen variants; portrait uses the square layout.
     */
    PLAYER_PORTRAIT,
    PLAYER_LANDSCAPE
}
