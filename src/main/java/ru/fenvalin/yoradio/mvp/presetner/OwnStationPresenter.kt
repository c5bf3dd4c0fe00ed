/*
 * Drives the screen for creating or editing a user's own radio station stored in Realm. On first
 * attach it looks the station up by radioId and shows edit mode with the name and decoded stream
 * URL, or create mode if there is no valid record. onSavePressed validates the input, Xor-encodes
 * the URL, writes it through MyRadioRepository, copies it to Firebase for a signed-in user, then
 * closes the screen. One lazily opened Realm instance serves every lookup and write until
 * onDestroy closes it.
 */
package ru.fenvalin.yoradio.mvp.presetner

import android.content.Context
import android.os.Bundle

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth

import io.realm.Realm

import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.RadioApp
import ru.fenvalin.yoradio.db.FirebaseHelper
import ru.fenvalin.yoradio.db.MyRadioRepository
import ru.fenvalin.yoradio.db.model.OwnStation
import ru.fenvalin.yoradio.db.model.RadioRealm
import ru.fenvalin.yoradio.mvp.view.OwnStationView
import ru.fenvalin.yoradio.util.closeIfNeed
import ru.fenvalin.yoradio.util.Xor

import timber.log.Timber

@InjectViewState
class OwnStationPresenter(private val radioId: Long? = null) : MvpPresenter<OwnStationView>() {

    /**
     * The application context is used for string resources and for the analytics instance.
     */
    private val context: Context by lazy { RadioApp.getInstance().baseContext }
    private val realm: Realm by lazy { Realm.getDefaultInstance() }
    private val auth: FirebaseAuth? by lazy { FirebaseAuth.getInstance() }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        when {
            isEditMode() -> {
                // The `!!` cannot fail here, because isEditMode returns true only when radioId is
                // non-null.
                val radio: RadioRealm? = MyRadioRepository.getMyRadioById(realm, radioId!!)
                when {
                    // The stored URL is Xor-encoded with the error_msg string as the key, and the
                    // same key decodes it. A missing or invalidated record falls back to create
                    // mode.
                    radio != null && radio.isValid -> viewState.editMode(radio.name, Xor.decode(radio.getStreamNorm(),
                            context.getString(R.string.error_msg)))
                    else -> viewState.createMode()
                }
            }
            else -> viewState.createMode()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            realm.closeIfNeed()
        } catch (t: Throwable) {
            // Closing can throw if the instance belongs to another thread. The failure is logged
            // and reported instead of crashing the destroy path.
            val msg = "Экран ${javaClass.name} попытался закрыть экземпляр Realm, открытый в другом потоке"
            Timber.e(t, msg)
            Crashlytics.logException(Exception(msg, t))
        }
    }

    fun onSavePressed(name: String, url: String) {
        // If validation fails, nothing is saved and the screen stays open with the error messages
        // shown.
        if (isValidate(name, url)) {
            // The key must match the one used for decoding in onFirstViewAttach, or edit mode will
            // show garbled URLs.
            val xorUrl = Xor.encode(url, context.getString(R.string.error_msg))
            when {
                isEditMode() -> {
                    MyRadioRepository.editMyRadioAsync(realm, radioId!!, name, xorUrl)
                    // The Firebase copy keeps the existing radioId, so both stores refer to the
                    // same station.
                    saveToFireBase(OwnStation(radioId, name, context.getString(R.string.my_radio_description), xorUrl))
                }
                else -> {
                    // The id is taken from the repository before the asynchronous add and is
                    // shared by the Realm and Firebase copies.
                    val station = OwnStation(MyRadioRepository.getMyRadioNextId(realm), name, context.getString(R.string.my_radio_description), xorUrl)
                    MyRadioRepository.addMyRadioAsync(realm, station)
                    saveToFireBase(station)
                    FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, Bundle().apply {
                        putString(FirebaseAnalytics.Param.ITEM_NAME, "custom_station")
                        putString(FirebaseAnalytics.Param.ITEM_BRAND, name)
                        // Analytics receives the plain URL, not the encoded one.
                        putString(FirebaseAnalytics.Param.ITEM_ID, url)
                    })
                }
            }
            viewState.onBackPressed()
        }
    }

    private fun isValidate(name: String, url: String): Boolean {
        var res = true
        // Old errors are cleared first, so a fixed field loses its message. For a blank name "  "
        // and an empty URL, both errors are shown and the result is false.
        viewState.cleanErrors()
        if (name.isBlank()) {
            viewState.errorName(R.string.no_radio_name_error)
            res = false
        }
        if (url.isBlank()) {
            viewState.errorStreamUrl(R.string.no_radio_url_error)
            res = false
        }
        return res
    }

    /**
     * Each call queries Realm again. A null radioId, or an id with no valid record, gives false.
     */
    private fun isEditMode() =
            (radioId?.let { MyRadioRepository.getMyRadioById(realm, it)?.isValid } ?: false)

    /**
     * Returns null and writes nothing when auth is unavailable or no user is signed in.
     */
    private fun saveToFireBase(station: OwnStation): Unit? = auth?.currentUser?.let {
        FirebaseHelper.saveOwnStation(it.uid, station)
    }
}
