/*
 * Wraps a GoogleApiClient connection in an RxJava Observable. For each subscription, a client for
 * Google sign-in is built that requests the email and an ID token, with one callback object
 * registered as both the connection listener and the failure listener. The client then starts
 * connecting. A successful connection emits the client through onNext, while suspension or failure
 * ends the stream with an error. Disposing the subscription disconnects the client, but only if it
 * is still connecting or connected.
 */
package ru.fenvalin.yoradio.mvp.model

import android.content.Context
import android.os.Bundle
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposables
import ru.fenvalin.yoradio.R

class GoogleApiClientObservable private constructor(
        private val context: Context
) : ObservableOnSubscribe<GoogleApiClient> {


    override fun subscribe(emitter: ObservableEmitter<GoogleApiClient>) {
        val googleApiClient = createApiClient(emitter)
        try {
            // Exceptions thrown by connect reach the subscriber as onError instead of escaping
            // subscribe.
            googleApiClient
                    .connect()
        } catch (ex: Throwable) {
            emitter.onError(ex)
        }

        // Disconnect the client when the subscriber disposes
        emitter.setDisposable(Disposables.fromAction { if (googleApiClient.isConnecting || googleApiClient.isConnected) googleApiClient.disconnect() })
    }

    private fun createApiClient(emitter: ObservableEmitter<GoogleApiClient>): GoogleApiClient {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(context.getString(R.string.google_client_api_key))
                .build()
        val connectionCallbacks = ApiClientConnectionCallbacks(emitter)

        val builder =
                GoogleApiClient.Builder(context)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .addConnectionCallbacks(connectionCallbacks)
                        .addOnConnectionFailedListener(connectionCallbacks)
        val googleApiClient = builder.build()
        // The callbacks must be registered before build, so the built client is handed back
        // afterwards; this happens before connect is called.
        connectionCallbacks.apiClient = googleApiClient

        return googleApiClient
    }

    private inner class ApiClientConnectionCallbacks(
            private val emitter: ObservableEmitter<GoogleApiClient>
    ) : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        /**
         * Reading this before it is assigned would throw, so it must be set before any callback
         * fires.
         */
        lateinit var apiClient: GoogleApiClient

        fun setClient(client: GoogleApiClient) {
            this.apiClient = client
        }

        override fun onConnected(bundle: Bundle?) {
            try {
                emitter.onNext(apiClient)
            } catch (e: Throwable) {
                // An exception from downstream onNext handling is turned into an error on the same
                // stream.
                emitter.onError(e)
            }

        }

        /**
         * A suspension is treated as terminal rather than waiting for a reconnect.
         */
        override fun onConnectionSuspended(cause: Int) {
            emitter.onError(GoogleAPIConnectionSuspendedException(cause))
        }

        override fun onConnectionFailed(connectionResult: ConnectionResult) {
            emitter.onError(
                    GoogleAPIConnectionException("Error connecting to GoogleApiClient.", connectionResult))
        }
    }

    companion object {


        /**
         * The constructor is private, so callers go through this method; each subscriber gets its
         * own client and connection.
         */
        fun create(context: Context): Observable<GoogleApiClient> {
            return Observable.create(GoogleApiClientObservable(context))
        }
    }
}
