/*
 * Keeps one sign-in provider per social network and passes their results on to registered
 * listeners. initialize builds the providers and gives each one callbacks that tag the outcome
 * with its Provider and call notifySignIn or notifyError. Those two methods call every listener in
 * the order they were added. The lifecycle and activity-result methods forward to each provider,
 * so initialize must run before any other call.
 */
package ru.fenvalin.yoradio.manager.auth

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

import kotlin.jvm.JvmStatic

object SocialManager {

    /**
     * Set only by initialize, and reading it earlier throws UninitializedPropertyAccessException.
     * mapOf keeps insertion order, so providers are visited as VK, Facebook, Google.
     */
    private lateinit var socials: Map<Provider, SocialProvider>
    /**
     * A plain list: adding the same listener twice means it is notified twice, and removeListener
     * drops only one copy.
     */
    private val signInListeners = mutableListOf<SignInListener>()

    @JvmStatic
    fun initialize(context: Context) {
        socials = mapOf(
                Provider.VK to VkProvider(context, { id, token ->
                    notifySignIn(Provider.VK, id, token)
                }, { error ->
                    notifyError(Provider.VK, error)
                }),
                Provider.FACEBOOK to FacebookProvider(context, { id, token ->
                    notifySignIn(Provider.FACEBOOK, id, token)
                }, { error ->
                    notifyError(Provider.FACEBOOK, error)
                }),
                Provider.GOOGLE to GooglePlusProvider(context, { id, token ->
                    notifySignIn(Provider.GOOGLE, id, token)
                }, { error ->
                    notifyError(Provider.GOOGLE, error)
                }))
    }

    /**
     * Returns null only for a Provider missing from the map, and after initialize all three values
     * are present.
     */
    @JvmStatic
    fun getProvider(provider: Provider) = socials[provider]

    @JvmStatic
    fun logOut() {
        socials.values.forEach { it.logOut() }
    }

    @JvmStatic
    fun onCreate(activity: AppCompatActivity) {
        socials.values.forEach { it.onCreate(activity) }
    }

    @JvmStatic
    fun onDestroy(activity: AppCompatActivity) {
        socials.values.forEach { it.onDestroy(activity) }
    }

    /**
     * any stops at the first provider that reports it handled the result, so later providers never
     * see that request.
     */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return socials.values.any { it.onActivityResult(requestCode, resultCode, data) }
    }

    @JvmStatic
    fun addListener(listener: SignInListener) {
        signInListeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: SignInListener) {
        signInListeners.remove(listener)
    }

    private fun notifySignIn(provider: Provider, userId: String, token: String) {
        signInListeners.forEach { it.onSignIn(provider, userId, token) }
    }

    private fun notifyError(provider: Provider, error: Throwable) {
        signInListeners.forEach { it.onError(provider, error) }
    }

    enum class Provider { VK, FACEBOOK, GOOGLE }

    interface SignInListener {
        fun onSignIn(provider: Provider, userId: String, token: String)
        fun onError(provider: Provider, error: Throwable)
    }
}
