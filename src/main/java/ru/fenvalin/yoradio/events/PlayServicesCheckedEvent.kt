/*
 * Immutable value carrying whether the Play Services check found them available.
 */
package ru.fenvalin.yoradio.events

data class PlayServicesCheckedEvent(val available: Boolean)
