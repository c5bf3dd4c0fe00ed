/*
 * Signs in through the VK SDK and loads the user's profile. signIn opens the SDK login. The result
 * comes back through onActivityResult, which passes this object to the SDK as the callback, so
 * onResult or onError then reports to the lambdas that SocialManager supplied. getUserInfo wraps
 * an asynchronous users.get request in a Maybe that emits the parsed first user.
 */
package ru.fenvalin.yoradio.manager.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

import com.vk.sdk.VKAccessToken
import com.vk.sdk.VKCallback
import com.vk.sdk.VKSdk
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKError
import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.VKResponse
import com.vk.sdk.api.model.VKApiUserFull
import com.vk.sdk.api.model.VKList

import io.reactivex.Maybe

import ru.fenvalin.yoradio.db.model.UserInfo
import ru.fenvalin.yoradio.util.SocialNetworkParser

internal class VkProvider(private val context: Context,
                          private val onSignIn: (String, String) -> Unit,
                          private val onError: (Throwable) -> Unit)
    : SocialProvider, VKCallback<VKAccessToken> {

    companion object {
        private const val SCOPE = "bdate, sex, email"
        private const val PROFILE_FIELDS = "occupation, interests, bdate,  sex, relation, personal"
    }

    override val provider = SocialManager.Provider.VK

    /**
     * Runs on construction, so SocialManager.initialize sets up the SDK when it builds this
     * provider.
     */
    init {
        VKSdk.initialize(context)
    }

    override fun signIn(activity: Activity) {
        VKSdk.login(activity, SCOPE)
    }

    override fun logOut() {
        // Logout is skipped when no session exists.
        if (VKSdk.isLoggedIn()) {
            VKSdk.logout()
        }
    }

    override fun getUserInfo(): Maybe<UserInfo> {
        return Maybe.create { subscriber ->
            with(VKApi.users().get(VKParameters.from("fields", PROFILE_FIELDS))) {
                useSystemLanguage = true
                executeWithListener(object : VKRequest.VKRequestListener() {
                    override fun onComplete(response: VKResponse?) {
                        super.onComplete(response)
                        // A null response or null parsed model ends the Maybe with a VkException.
                        // Otherwise the first list entry is parsed as the current user, together
                        // with the email from the current access token, which may be null.
                        with(response?.parsedModel as VKList<*>?) {
                            if (this != null) {
                                if (this.size > 0) {
                                    subscriber.onSuccess(SocialNetworkParser.vkUserParser(this[0] as VKApiUserFull, VKAccessToken.currentToken()?.email))
                                    subscriber.onComplete()
                                }
                            } else {
                                subscriber.onError(VkException("User info is null"))
                            }
                        }
                    }

                    override fun onError(error: VKError?) {
                        super.onError(error)
                        subscriber.onError(VkException(error?.errorMessage))
                    }
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return VKSdk.onActivityResult(requestCode, resultCode, data, this)
    }

    /**
     * Sign-in succeeds only when both the user id and the access token are present, and they are
     * passed to onSignIn in that order.
     */
    override fun onResult(res: VKAccessToken?) {
        with(res) {
            val userId = this?.userId
            val accessToken = this?.accessToken
            if (userId != null && accessToken != null) {
                onSignIn.invoke(userId, accessToken)
            } else {
                onError.invoke(VkException("User id or access token is null"))
            }
        }
    }

    /**
     * onError here is the constructor lambda, not this method, and the SDK's HTTP error becomes
     * the exception's cause.
     */
    override fun onError(error: VKError?) {
        onError.invoke(VkException(error?.httpError))
    }

    override fun onCreate(activity: AppCompatActivity) {
    }

    override fun onDestroy(activity: AppCompatActivity) {
    }

    /**
     * The String constructor carries text messages, and the Throwable constructor wraps SDK errors
     * as the cause.
     */
    class VkException : RuntimeException {
        constructor(message: String?) : super(message)
        constructor(cause: Throwable?) : super(cause)
    }
}
