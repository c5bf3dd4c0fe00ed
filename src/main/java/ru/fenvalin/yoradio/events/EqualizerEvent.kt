/*
 * Immutable value pairing an equalizer frequency with its gain, both as integers.
 */
package ru.fenvalin.yoradio.events

data class EqualizerEvent(val freq: Int, val gain: Int)
