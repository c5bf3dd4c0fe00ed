/*
 * Unchecked exception holding the integer cause reported when a connection is suspended.
 */
package ru.fenvalin.yoradio.mvp.model

data class GoogleAPIConnectionSuspendedException(val errorCause: Int) : RuntimeException()
