/*
 * Where an ad view is shown: list or grid rows, or the player in either orientation.
 */
package ru.fenvalin.yoradio.ad;

public enum AdPlacement {    LIST, GRID, PLAYER_PORTRAIT, PLAYER_LANDSCAPE}
