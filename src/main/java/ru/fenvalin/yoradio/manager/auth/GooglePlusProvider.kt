/*
 * Adapts Google Sign-In, driven through a GoogleApiClient, to the SocialProvider contract.
 * onCreate builds sign-in options that request email and an ID token for the app's client id, then
 * creates and connects the client. Any connection failure is routed to onError. signIn launches
 * the account picker under RC_SIGN_IN, and onActivityResult decodes the returned intent. It passes
 * the account id and ID token to onSignIn, or reports a GooglePlusException. The client exists
 * only between onCreate and onDestroy, so signIn does nothing if onCreate has not run. getUserInfo
 * yields no profile.
 */
package ru.fenvalin.yoradio.manager.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient

import io.reactivex.Maybe

import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.db.model.UserInfo
import ru.fenvalin.yoradio.manager.auth.SocialManager.Provider
import ru.fenvalin.yoradio.manager.auth.SocialManager.Provider.GOOGLE

import timber.log.Timber

internal class GooglePlusProvider(
    private val context: Context,
    private val onSignIn: (String, String) -> Unit,
    private val onError: (Throwable) -> Unit
) : SocialProvider, GoogleApiClient.OnConnectionFailedListener
{

    override val provider: Provider
        get() = GOOGLE

    companion object
    {
        // Request code that onActivityResult matches; results with other codes return false and
        // are left to other handlers.
        private const val RC_SIGN_IN = 9001
    }

    // Stays null until onCreate, so the safe calls in signIn and onDestroy quietly do nothing
    // before then.
    private var apiClient: GoogleApiClient? = null

    override fun onCreate(activity: AppCompatActivity) {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(activity.getString(R.string.google_client_api_key))
            .build()

        this.apiClient = GoogleApiClient.Builder(context)
            .addOnConnectionFailedListener(this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, options)
            .build()
        this.apiClient?.connect()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Every result carrying this code is consumed (returns true), whether it ends in sign-in,
        // an error or silence.
        if (requestCode == RC_SIGN_IN) {
            // A cancelled picker is consumed without calling onError.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val result: GoogleSignInResult? = Auth.GoogleSignInApi
                        .getSignInResultFromIntent(data)
                    if (result != null) {
                        if (result.isSuccess) {
                            val id = result.signInAccount?.id
                            val token = result.signInAccount?.idToken
                            // Both the account id and the ID token must be present; otherwise the
                            // user gets an error instead of a partial sign-in.
                            if (id != null && token != null) onSignIn(id, token)
                            else onError(GooglePlusException("User id or access token is null"))
                        } else onError(GooglePlusException(result.status.statusMessage))
                    } else onError(GooglePlusException("SignIn result is null"))
                } else onError(GooglePlusException("onActivityResult data is null"))
            } else if (data != null) {
                // For a non-OK result, the status is still read from the intent. The
                // SIGN_IN_CANCELLED code is filtered out so a user dismissing the picker stays
                // silent, while other failure codes are reported.
                val status = Auth.GoogleSignInApi.getSignInResultFromIntent(data)?.status
                if (status != null && status.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
                    onError(GooglePlusException(status.statusMessage))
            }

            return true // потребляем результат
        }

        return false // чужой requestCode
    }

    override fun onDestroy(activity: AppCompatActivity) {
        Timber.d("Google АПИ отключается")
        this.apiClient?.disconnect()
    }

    override fun signIn(activity: Activity) {
        this.apiClient?.run {
            // Clearing the default account makes the picker ask again instead of silently reusing
            // the previous account.
            clearDefaultAccountAndReconnect()
            val signInIntent = Auth.GoogleSignInApi.getSignInIntent(this)
            activity.startActivityForResult(signInIntent, RC_SIGN_IN)
        }
    }

    override fun logOut() {
        Auth.GoogleSignInApi.signOut(apiClient)
    }

    // Maybe.empty completes with no value and no error, so subscribers expecting a profile must
    // handle completion alone.
    override fun getUserInfo(): Maybe<UserInfo> {
        // данные профиля Google не запрашиваются
        return Maybe.empty()
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        // The message combines the numeric error code and its text in the form "statusCode=<code>,
        // message: <text>".
        this.onError(GooglePlusException("statusCode=${result.errorCode}, message: ${result.errorMessage}"))
    }

    // Carries only a message, unlike FbException, which can also wrap a cause.
    class GooglePlusException(message: String?) : RuntimeException(message)
}
