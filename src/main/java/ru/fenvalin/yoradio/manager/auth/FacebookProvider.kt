/*
 * Adapts Facebook SDK login to the SocialProvider contract. onCreate registers this object with
 * the shared LoginManager through a lazily built CallbackManager. The host must then forward
 * activity results to onActivityResult so the SDK can call back onSuccess, onError or onCancel. A
 * successful login hands the user id and access token to onSignIn, and failures reach onError
 * wrapped in FbException. getUserInfo separately queries the Graph "me" endpoint with whatever
 * token is current.
 */
package ru.fenvalin.yoradio.manager.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import io.reactivex.Maybe

import ru.fenvalin.yoradio.db.model.UserInfo
import ru.fenvalin.yoradio.manager.auth.SocialManager.Provider
import ru.fenvalin.yoradio.manager.auth.SocialManager.Provider.FACEBOOK
import ru.fenvalin.yoradio.util.SocialNetworkParser

internal class FacebookProvider(
    private val context: Context,
    private val onSignIn: (String, String) -> Unit,
    private val onError: (Throwable) -> Unit
) : SocialProvider, FacebookCallback<LoginResult>
{

    override val provider: Provider
        get() = FACEBOOK

    companion object
    {
        private val SCOPE = arrayListOf("public_profile", "email")
        private const val PROFILE_FIELDS = "gender, email"
    }

    /**
     * The same instance is registered in onCreate and fed results in onActivityResult; if either
     * step is skipped, the login callbacks below never fire.
     */
    private val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    override fun onCreate(activity: AppCompatActivity) {
        LoginManager.getInstance().registerCallback(this.callbackManager, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // False means the SDK did not recognise the request code, so the host can offer the result
        // to another provider.
        return this.callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun signIn(activity: Activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, SCOPE)
    }

    override fun logOut() {
        LoginManager.getInstance().logOut()
    }

    /**
     * The Graph request runs asynchronously, so this Maybe resolves only from the request
     * callback, either with one parsed UserInfo or with an error.
     */
    override fun getUserInfo(): Maybe<UserInfo> = Maybe.create { subscriber ->
        val request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { userInfo, response ->
            response?.error?.let { error ->
                subscriber.onError(FacebookException(error.errorMessage))
                // A response error wins even if a JSON object also arrived, so the parser never
                // sees data from a failed request.
                return@newMeRequest
            }

            userInfo?.let {
                subscriber.onSuccess(SocialNetworkParser.facebookUserParser(it))
                subscriber.onComplete()
            } ?: subscriber.onError(FacebookException("User info is null"))
        }
        val parameters = Bundle()
        // Only gender and email are requested beyond the defaults the "me" request returns.
        parameters.putString("fields", PROFILE_FIELDS)
        request.parameters = parameters
        request.executeAsync()
    }

    override fun onSuccess(result: LoginResult?) {
        val userId = result?.accessToken?.userId
        val accessToken = result?.accessToken?.token
        // Both values are required; if either is missing, the login is reported as an error
        // instead of a partial sign-in.
        if (userId != null && accessToken != null) this.onSignIn.invoke(userId, accessToken)
        else this.onError.invoke(FbException("User id or access token is null"))
    }

    /**
     * A cancelled login calls neither onSignIn nor onError, so callers waiting for an outcome get
     * none.
     */
    override fun onCancel() {
        // ничего не делать
    }

    override fun onError(error: FacebookException?) {
        this.onError.invoke(FbException(error))
    }

    override fun onDestroy(activity: AppCompatActivity) {
        // ничего не делать
    }

    class FbException : RuntimeException {

        constructor(message: String?) : super(message)

        constructor(cause: Throwable?) : super(cause)
    }
}
