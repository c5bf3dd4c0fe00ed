/*
 * Immutable value carrying the newly selected StreamQuality after a quality change.
 */
package ru.fenvalin.yoradio.events

import ru.fenvalin.yoradio.mvp.model.StreamQuality

data class StreamQualityChangedEvent(val quality: StreamQuality)
