/*
 * Intro slide that signs the user in through a social provider, gated on Google Play Services.
 * Sticky EventBus events drive the auth button: an issue event disables it, and a checked event
 * either enables it and resumes SocialLogin or shows a notice. When the slide becomes visible with
 * an issue event pending, an alert offers to run the Play Services resolution, which comes back
 * through onActivityResult and triggers a recheck, or to hand control back to RadioApp. A chosen
 * provider signs in through SocialLogin, whose listener passes the token to AuthRepository. The
 * saved resolvingPlayServicesIssue flag keeps the alert from opening twice.
 */
package ru.fenvalin.yoradio.ui.intro

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import com.google.android.gms.common.GoogleApiAvailability

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.RadioApp
import ru.fenvalin.yoradio.events.PlayServicesCheckedEvent
import ru.fenvalin.yoradio.events.PlayServicesIssueEvent
import ru.fenvalin.yoradio.auth.social.AuthRepository
import ru.fenvalin.yoradio.auth.social.SocialLogin
import ru.fenvalin.yoradio.ui.auth.AuthProviderDialog
import ru.fenvalin.yoradio.widget.MaterialDialogFragment

import timber.log.Timber

class AuthYoSlide : YoSlide() {

    companion object {
        /**
         * One request code serves both the resolution intent and onActivityResult. It is checked
         * there before SocialLogin sees any result.
         */
        private val PLAY_SERVICES_REQUEST = 1
        /**
         * Bundle key under which onSaveInstanceState stores resolvingPlayServicesIssue and
         * onViewCreated reads it back.
         */
        private val STATE_RESOLVING_PLAY_SERVICES_ISSUE = "resolvingPlayServicesIssue"
        /**
         * Tag given to the Play Services alert so onResume can find an existing alert and attach
         * the callback to it again.
         */
        private val TAG_GPS_ALERT = "TAG_GPS_ALERT"

        @JvmStatic
        fun newInstance(): AuthYoSlide {
            return AuthYoSlide()
        }
    }

    /**
     * Holds the sign-in subscription; onDestroyView clears it, which disposes it so its callbacks
     * no longer call requireView() once the view is gone.
     */
    private val rxDisposable = CompositeDisposable()


    /**
     * Kept in a field so that both setUserVisibleHint and onResume attach this same instance to
     * the alert.
     */
    private val playServicesAlertCallback = object : MaterialDialogFragment.ButtonCallback() {
        override fun onPositive(dialog: MaterialDialogFragment) {
            Timber.d("[GPS] Алерт: запуск средства устранения неисправностей")
            // Stays true while the resolution activity runs, so setUserVisibleHint opens no second
            // alert; onActivityResult resets it.
            resolvingPlayServicesIssue = true
            // setUserVisibleHint stored this code as user data, taken from the sticky
            // PlayServicesIssueEvent.
            val errorCode = dialog.getIntUserData("errorCode")
            val googleAPI = GoogleApiAvailability.getInstance()
            // Null when the error code has no resolution; in that case nothing is launched.
            val dialog = googleAPI.getErrorResolutionPendingIntent(activity, errorCode, PLAY_SERVICES_REQUEST)
            if (dialog != null) {
                try {
                    // Started from the fragment with PLAY_SERVICES_REQUEST, so the result arrives
                    // in this fragment's onActivityResult.
                    startIntentSenderForResult(dialog.intentSender, PLAY_SERVICES_REQUEST, Intent(), 0, 0, 0, null)
                } catch (ex: IntentSender.SendIntentException) {
                    Timber.e(ex, "[GPS] Ошибка отправки интента")
                }

            }
        }

        override fun onNeutral(dialog: MaterialDialogFragment) {
            Timber.d("[GPS] Алерт: больше не спрашивать")
            resolvingPlayServicesIssue = false
            // The only difference from onNegative is that this choice is also stored through
            // setNoMoreGmsCheck(true).
            RadioApp.getInstance().setNoMoreGmsCheck(true)
            RadioApp.getInstance().onPlayServicesChecked(true, false)
        }

        override fun onNegative(dialog: MaterialDialogFragment) {
            Timber.d("[GPS] Алерт: продолжаем без сервисов")
            resolvingPlayServicesIssue = false
            RadioApp.getInstance().onPlayServicesChecked(true, false)
        }
    }

    /**
     * Added to SocialLogin in onViewCreated and removed in onDestroyView, so it receives results
     * only while the view exists.
     */
    private val signInListener = object : SocialLogin.SocialLoginListener {
        override fun onSuccess(provider: SocialLogin.SocialProvider, userId: String, token: String) {
            signIn(provider, userId, token)
        }

        override fun onError(provider: SocialLogin.SocialProvider, error: Throwable) {
            // signIn was never called on this path, so the progress switcher has not moved and
            // needs no reset.
            Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
            Timber.e(error)
        }
    }

    /**
     * Set when the alert opens. A negative or neutral choice clears it, and so does a return from
     * the resolution activity.
     */
    private var resolvingPlayServicesIssue: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView.setText(R.string.intro_auth_title)
        descriptionView.setText(R.string.intro_auth_msg)
        pictureView.setImageResource(R.drawable.intro_auth_picture)

        requireView().findViewById<Button>(R.id.authButton)
                .setOnClickListener { _ -> showAuthProviderAlert() }

        // Restored so that a recreated slide with an alert already open or a resolution in
        // progress does not open another alert.
        resolvingPlayServicesIssue = savedInstanceState?.getBoolean(STATE_RESOLVING_PLAY_SERVICES_ISSUE, false) ?: false
        // Registering hands over any existing sticky PlayServicesIssueEvent and
        // PlayServicesCheckedEvent at once, so the button state reflects events posted before this
        // slide existed.
        EventBus.getDefault().register(this)

        SocialLogin.addListener(signInListener)
    }

    override fun onResume() {
        super.onResume()
        // Looks up an alert already shown under TAG_GPS_ALERT in the activity's fragmentManager
        // and attaches the callback to it again.
        val alert =  activity?.fragmentManager
                ?.findFragmentByTag(TAG_GPS_ALERT) as MaterialDialogFragment?
                alert?.setCallback(playServicesAlertCallback)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_RESOLVING_PLAY_SERVICES_ISSUE, resolvingPlayServicesIssue)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Play Services codes are handled first. Any other code goes to SocialLogin, and only
        // unconsumed results reach super.
        if (requestCode == PLAY_SERVICES_REQUEST) {
            // Play Services issue is either fixed or not fixed, lets check it out again
            resolvingPlayServicesIssue = false
            // Rechecks whatever the resultCode was.
            RadioApp.getInstance().checkPlayServices()
            Timber.d("[GPS] Возврат из средства устранения неисправности. Запускаем повторную проверку...")

        } else if (!SocialLogin.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with the register call in onViewCreated; afterwards no event handler reaches
        // requireView() on a destroyed view.
        EventBus.getDefault().unregister(this)
        rxDisposable.clear()

        SocialLogin.removeListener(signInListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with SocialLogin.onActivityResume, which runs only after Play Services are reported
        // available.
        SocialLogin.onActivityDestroy(activity as AppCompatActivity)
    }

    /**
     * The alert opens only when the slide becomes visible, a sticky PlayServicesIssueEvent exists,
     * and no alert or resolution is already in progress.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            val event = EventBus.getDefault().getStickyEvent(PlayServicesIssueEvent::class.java)
            if (event != null) {
                if (resolvingPlayServicesIssue) return

                resolvingPlayServicesIssue = true
                // The error code goes into the dialog as user data so that onPositive can read it.
                MaterialDialogFragment.Builder(activity as AppCompatActivity)
                        .title(R.string.error_gms_issue_title)
                        .message(R.string.error_gms_issue_message)
                        .addUserData("errorCode", event.errorCode)
                        .negativeText(R.string.error_gms_issue_negative)
                        .positiveText(R.string.error_gms_issue_positive)
                        .neutralText(R.string.error_gms_issue_neutral)
                        .tag(TAG_GPS_ALERT)
                        .show().setCallback(playServicesAlertCallback)
            }
        }
    }

    /**
     * Sticky, so it is delivered on register even if it was posted earlier; the button stays
     * disabled until a PlayServicesCheckedEvent with isAvailable true arrives.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PlayServicesIssueEvent) {
        Timber.d("[GPS] Событие: сервисы Google Play недоступны, код %s", event.errorCode)
        val authButton = requireView().findViewById<Button>(R.id.authButton)
        authButton.isEnabled = false
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPlayServicesCheckedEvent(event: PlayServicesCheckedEvent) {
        Timber.d("[GPS] Событие: сервисы Google Play проверены, доступны = %b", event.isAvailable)
        if (event.isAvailable) {
            // SocialLogin is resumed each time an event reports services available, and only then.
            SocialLogin.onActivityResume(activity as AppCompatActivity)
            val authButton = requireView().findViewById<Button>(R.id.authButton)
            authButton.isEnabled = true
        } else {
            val authButton = requireView().findViewById<Button>(R.id.authButton)
            authButton.isEnabled = false
            // Nothing in this class hides this notice again.
            val playServicesRequired = requireView().findViewById<TextView>(R.id.playServicesRequired)
            playServicesRequired.visibility = View.VISIBLE
        }
    }

    private fun showAuthProviderAlert() {
        // Reuses a dialog that already exists under AuthProviderDialog.TAG so that only one is
        // shown. The selection handler is attached in either case.
        var alert = parentFragmentManager.findFragmentByTag(AuthProviderDialog.TAG) as AuthProviderDialog?
        if (alert == null) {
            alert = AuthProviderDialog()
            alert.show(parentFragmentManager, AuthProviderDialog.TAG)
        }
        alert.setOnProviderSelected { provider ->
            SocialLogin.getProvider(provider)?.signIn(activity as Activity)
        }
    }

    private fun signIn(provider: SocialLogin.SocialProvider, userId: String, token: String) {

        // Shows the progress view; both subscribe branches call showPrevious to switch back.
        requireView().findViewById<ViewSwitcher>(R.id.progressSwitcher).showNext()

        AuthRepository.signInWithToken(provider, userId, token)
                .subscribe({
                    RadioApp.getInstance().setAuthProvider(provider.name)
                    val authButton = requireView().findViewById<Button>(R.id.authButton)
                    // After success the button stays disabled and shows the provider name, unless
                    // a later PlayServicesCheckedEvent with isAvailable true enables it again.
                    authButton.isEnabled = false
                    authButton.text = getString(R.string.auth_user_logged_in, provider.name)

                    requireView().findViewById<ViewSwitcher>(R.id.progressSwitcher)
                            .showPrevious()

                }, { e ->
                    requireView().findViewById<ViewSwitcher>(R.id.progressSwitcher)
                            .showPrevious()

                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                    Timber.e(e, "Не удалась авторизация через %s", provider.name)

                }).addTo(rxDisposable)
    }


    /**
     * YoSlide embeds this layout, so it must contain authButton, progressSwitcher and
     * playServicesRequired, which this class looks up by id.
     */
    override fun particleLayout(): Int {
        return R.layout.intro_auth_embedded
    }
}
