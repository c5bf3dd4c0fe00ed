/*
 * Immutable value carrying a single flag for whether the equalizer is enabled.
 */
package ru.fenvalin.yoradio.events

data class EqualizerEnabledStateEvent(val isEnabled: Boolean)
