/*
 * Names the two display modes, grid and list.
 */
package ru.fenvalin.yoradio.ui;

public enum ViewMode {
    GRID,
    LIST
}
