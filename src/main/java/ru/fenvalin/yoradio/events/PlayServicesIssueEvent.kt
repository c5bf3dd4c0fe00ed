/*
 * Immutable value carrying the integer error code from a Play Services issue.
 */
package ru.fenvalin.yoradio.events

data class PlayServicesIssueEvent(val errorCode: Int)
