/*
 * Signs a user in to Firebase Auth through a social provider, then syncs user data between local
 * storage and Firebase. signIn picks a path. VK goes through the REST API to get a custom token
 * and then sets the profile name and photo. Facebook and Google turn the token straight into a
 * Firebase credential. After sign-in, cacheRadioStations picks the copy direction, then
 * saveExtraData and saveAdData run together. Callback-based Firebase tasks are wrapped in
 * Single.create so they chain with Rx.
 */
package ru.fenvalin.yoradio.manager.auth

import android.net.Uri
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.Date
import kotlin.jvm.JvmStatic
import ru.fenvalin.yoradio.RadioApp
import ru.fenvalin.yoradio.db.UserRepository
import ru.fenvalin.yoradio.db.model.User
import ru.fenvalin.yoradio.manager.api.RestApiRepository
import ru.fenvalin.yoradio.util.SocialNetworkParser

object AuthManager {
    private val auth by lazy { FirebaseAuth.getInstance() }
    private val apiRepository by lazy { RestApiRepository }
    private val userRepository by lazy { UserRepository }
    private val socialManager by lazy { SocialManager }

    private val yoRadio: RadioApp
        get() = RadioApp.getInstance()

    class AuthException : RuntimeException {
        constructor(message: String?) : super(message)
        constructor(cause: Throwable?) : super(cause)
    }

    @JvmStatic
    val user: FirebaseUser?
        get() = auth.currentUser

    @JvmStatic
    fun signIn(
        socialProvider: SocialManager.Provider,
        userId: String,
        token: String
    ): Single<FirebaseUser> {
        // VK is signed in with a custom token from the backend, not a built-in credential, so it
        // takes a separate path.
        val single: Single<FirebaseUser> = if (socialProvider == SocialManager.Provider.VK) {
            signInVkProvider(userId, token)
        } else {
            signInOfficialProvider(socialProvider, token)
        }
        return single
            .flatMap { cacheRadioStations(it).toSingleDefault(it) }
            .flatMap {
                // zip waits for both saves to complete; toSingleDefault(true) only turns each
                // Completable into a Single. The result re-reads the current user instead of
                // reusing the one passed in, and fails with AuthException if sign-out left it
                // null.
                Single.zip(
                    saveExtraData(it).toSingleDefault(true),
                    saveAdData(socialProvider, it).toSingleDefault(true),
                    BiFunction { _: Boolean, _: Boolean -> user ?: throw AuthException("User not found") }
                )
            }
    }

    @JvmStatic
    fun logOut() {
        auth.signOut()
    }

    @JvmStatic
    fun updateProfile(user: FirebaseUser, name: String?, photo: String?): Single<FirebaseUser> =
        Single.create {
            // A null name or photo is passed to the builder as is; photo is parsed into a Uri only
            // when present.
            val profileUpdates = UserProfileChangeRequest.Builder()
                .setDisplayName(name)
                .setPhotoUri(photo?.let { Uri.parse(photo) })
                .build()
            user.updateProfile(profileUpdates)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // Emits the same user object that was passed in, now with its profile
                        // updated.
                        it.onSuccess(user)
                    } else {
                        it.onError(AuthException(task.exception))
                    }
                }
        }

    /**
     * Stores the premium purchase flag and the current time in epoch milliseconds under the user's
     * uid.
     */
    @JvmStatic
    fun saveExtraData(user: FirebaseUser): Completable =
        userRepository.createOrUpdate(
            user.uid,
            User(
                yoRadio.isPremiumPurchased(),
                Date().time
            )
        )

    private fun signInOfficialProvider(
        socialProvider: SocialManager.Provider,
        token: String
    ): Single<FirebaseUser> = signInFirebase(socialProvider, token)

    /**
     * The backend call runs on the io scheduler. The Firebase sign-in and profile update that
     * follow are started from the main thread.
     */
    private fun signInVkProvider(userId: String, token: String): Single<FirebaseUser> =
        apiRepository.authByVk(userId, token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // A missing token fails the chain before Firebase is contacted.
                val firebaseToken = it.token ?: throw AuthException("VK token is null.")
                signInFirebase(SocialManager.Provider.VK, firebaseToken)
                    .flatMap { firebaseUser ->
                        updateProfile(
                            firebaseUser,
                            it.name,
                            it.photo
                        )
                    }
            }

    private fun signInFirebase(
        socialProvider: SocialManager.Provider,
        token: String
    ): Single<FirebaseUser> =
        Single.create {
            // The when is used as an expression over all three providers, so each branch yields
            // the Task that gets the listener.
            when (socialProvider) {
                SocialManager.Provider.VK -> auth.signInWithCustomToken(token)
                SocialManager.Provider.FACEBOOK -> {
                    val credential = FacebookAuthProvider.getCredential(token)
                    auth.signInWithCredential(credential)
                }
                SocialManager.Provider.GOOGLE -> {
                    // The token is used as the Google ID token, with no access token.
                    val credential = GoogleAuthProvider.getCredential(token, null)
                    auth.signInWithCredential(credential)
                }
            }.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // A successful task still errors if no current user can be read afterwards.
                    user?.let { user -> it.onSuccess(user) } ?: it.onError(AuthException("User not found"))
                } else {
                    it.onError(AuthException(task.exception))
                }
            }
        }

    /**
     * isEmpty emits true when no stored user record exists for this uid. Then local data is copied
     * to Firebase; otherwise Firebase data is copied locally.
     */
    fun cacheRadioStations(user: FirebaseUser): Completable =
        userRepository.getUser(user.uid)
            .isEmpty
            .doOnSuccess {
                if (!it) {
                    yoRadio.copyUserDataFromFirebaseToRealm()
                } else {
                    yoRadio.copyUserDataFromRealmToFirebase()
                }
            }
            .toCompletable()

    private fun saveAdData(
        socialProvider: SocialManager.Provider,
        user: FirebaseUser
    ): Completable =
        socialManager.getProvider(socialProvider)!!.userInfo
            .defaultIfEmpty(SocialNetworkParser.googleUserParser(user))
            .doOnSuccess { yoRadio.updateAdManager(it) }
            .flatMapCompletable { userRepository.createOrUpdate(user.uid, it) }

}
