/*
 * Unchecked exception carrying a failed Google API connection's message and ConnectionResult.
 */
package ru.fenvalin.yoradio.mvp.model

import com.google.android.gms.common.ConnectionResult

data class GoogleAPIConnectionException(
    val detailMessage: String,
    val connectionResult: ConnectionResult
) : RuntimeException(detailMessage)
