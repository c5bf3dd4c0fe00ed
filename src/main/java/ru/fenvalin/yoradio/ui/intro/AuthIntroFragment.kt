/*
 * Runs the sign-in page of the intro and gates its sign-in button on Google Play services. Sticky
 * PlayServicesIssueEvent and PlayServicesCheckedEvent enable or disable the button. When the page
 * becomes visible with an issue pending, an alert offers the Google resolution screen, and its
 * return reruns the check through RadioApp. The resolvingPlayServices flag is shared by the alert
 * callbacks, onActivityResult and setUserVisibleHint, and survives recreation through the saved
 * state. The button opens a provider dialog, SocialLogin reports the provider token to
 * authCallback, and startSignIn passes it to AuthRepository.
 */
package ru.fenvalin.yoradio.ui.intro

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.GoogleApiAvailability
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.RadioApp
import ru.fenvalin.yoradio.auth.social.AuthRepository
import ru.fenvalin.yoradio.auth.social.SocialLogin
import ru.fenvalin.yoradio.auth.social.SocialLoginListener
import ru.fenvalin.yoradio.auth.social.SocialProvider
import ru.fenvalin.yoradio.events.PlayServicesCheckedEvent
import ru.fenvalin.yoradio.events.PlayServicesIssueEvent
import ru.fenvalin.yoradio.ui.auth.AuthProviderDialog
import ru.fenvalin.yoradio.widget.MaterialDialogFragment

/**
 * Авторизация в приложении.
 */
class AuthIntroFragment : BaseFragment() {
  private val authManager: AuthRepository by lazy { AuthRepository.instance }
  /**
   * Set when the alert is shown or its fix screen is launched. While it is set, setUserVisibleHint
   * does not build another alert. A button callback or onActivityResult clears it.
   */
  private var resolvingPlayServices: Boolean = false

  private val disposables = CompositeDisposable()

  // -----------------------------------------------------------
  // Callbacks
  // -----------------------------------------------------------
  private val gpsAlertCallback: MaterialDialogFragment.ButtonCallback = object : MaterialDialogFragment.ButtonCallback() {
    // Clears the flag so that a later issue can raise the alert again, then tells RadioApp the
    // check has finished.
    override fun onNegative(dialog: MaterialDialogFragment) {
      q.a.a.a("[GPS] Алерт: продолжаем без сервисов")
      resolvingPlayServices = false
      RadioApp.getInstance().onPlayServicesCheckFinished(true, false)
    }

    override fun onNeutral(dialog: MaterialDialogFragment) {
      q.a.a.a("[GPS] Алерт: больше не спрашивать")
      resolvingPlayServices = false
      // Stores the opt-out before finishing the check the same way as the negative button.
      RadioApp.getInstance().setPlayServicesAlertDisabled(true)
      RadioApp.getInstance().onPlayServicesCheckFinished(true, false)
    }

    override fun onPositive(dialog: MaterialDialogFragment) {
      q.a.a.a("[GPS] Алерт: запуск средства устранения неисправностей")
      resolvingPlayServices = true
      // Key written by setUserVisibleHint through addUserData when it builds the alert.
      val errorCode: Int = dialog.getIntUserData("errorCode")
      val result: PendingIntent? = GoogleApiAvailability.getInstance()
        .getErrorResolutionPendingIntent(activity, errorCode, 0x1)
      result?.also {
        try {
          startIntentSenderForResult(it.intentSender, 0x1,
            Intent(), 0, 0, 0, null)
        } catch (e: IntentSender.SendIntentException) {
          q.a.a.a(e, "[GPS] Ошибка отправки интента")
        }
      }
    }
  }
  // -----------------------------------------------------------
  // Callbacks
  // -----------------------------------------------------------
  private val authCallback: SocialLoginListener = object : SocialLoginListener {
    override fun onSuccess(provider: SocialProvider, userId: String, token: String) {
      // Success only carries the provider's user id and token; the app's own sign-in starts in
      // startSignIn.
      startSignIn(provider, userId, token)
    }

    override fun onError(provider: SocialProvider, error: Throwable) {
      Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
      q.a.a.a(error)
    }
  }

  // -----------------------------------------------------------
  // Lifecycle
  // -----------------------------------------------------------
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Code 0x1 is the Play services fix screen. Any other code goes to SocialLogin first, and
    // reaches the base class only when SocialLogin returns false.
    when (requestCode) {
      0x1 -> {
        // Результат от службы диагностики сбоев API Google Play services.
        resolvingPlayServices = false
        // Reruns the check whatever resultCode the fix screen returned.
        RadioApp.getInstance().checkPlayServices()
        q.a.a.a("[GPS] Возврат из средства устранения неисправности. Запускаем повторную проверку...")
      }

      else -> {
        if (!SocialLogin.handleActivityResult(requestCode, resultCode, data)) {
          super.onActivityResult(requestCode, resultCode, data)
        }
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Assumes an AppCompatActivity host, like the other casts in this class.
    SocialLogin.onActivityDestroy(activity as AppCompatActivity)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    EventBus.c().e(this)
    disposables.b()
    // Pairs with addListener in onViewCreated, so authCallback never outlives the view it touches.
    SocialLogin.removeListener(authCallback)
  }

  /**
   * Being sticky, an issue posted before this view subscribed is still delivered. The button stays
   * disabled until a checked event with isAvailable true enables it.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  fun onEventMainThread(event: PlayServicesIssueEvent) {
    q.a.a.a("[GPS] Событие: сервисы Google Play недоступны, код %s", event.errorCode)
    requireView().findViewById<Button>(R.id.authButton)
      .apply { isEnabled = false }
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  fun onPlayServicesCheckedEvent(event: PlayServicesCheckedEvent) {
    q.a.a.a("[GPS] Событие: сервисы Google Play проверены, доступны = %b", event.isAvailable)
    if (event.isAvailable) {
      SocialLogin.onActivityResume(activity as AppCompatActivity)
      requireView().findViewById<Button>(R.id.authButton)
        .apply { isEnabled = true }
    } else {
      requireView().findViewById<Button>(R.id.authButton)
        .apply { isEnabled = false }
      requireView().findViewById<TextView>(R.id.playServicesRequired)
        .apply { visibility = View.VISIBLE }
    }
  }

  override fun onResume() {
    super.onResume()
    // Ищем диалог и подключаем коллбэки
    (activity?.fragmentManager?.findFragmentByTag("TAG_GPS_ALERT") as MaterialDialogFragment?)
      ?.also { it.setCallback(gpsAlertCallback) }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBoolean("resolvingPlayServicesIssue", resolvingPlayServices)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    titleView.setText(R.string.intro_auth_title)
    messageView.setText(R.string.intro_auth_msg)
    iconView.setImageResource(2131230915)

    requireView().findViewById<Button>(R.id.authButton)
      .apply { setOnClickListener { showProviderDialog() } }
    // No saved state, as on first creation, means the flag starts false.
    resolvingPlayServices = savedInstanceState?.getBoolean("resolvingPlayServicesIssue", false) ?: false
    EventBus.c().c(this)
    SocialLogin.addListener(authCallback)
  }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    if (isVisibleToUser) {
      // Acts only when the bus call returns a PlayServicesIssueEvent. The return below leaves
      // setUserVisibleHint itself, so a second alert is never stacked.
      EventBus.c()
        .a(PlayServicesIssueEvent::class.java)?.apply {
          if (resolvingPlayServices) {
            return
          }
          // The flag is set before show, so repeated visibility changes while the alert is open do
          // nothing.
          resolvingPlayServices = true
          val alert: MaterialDialogFragment = MaterialDialogFragment.Builder(activity as AppCompatActivity)
            .title(R.string.error_gms_issue_title)
            .message(R.string.error_gms_issue_message)
            .addUserData("errorCode", errorCode)
            .negativeText(R.string.error_gms_issue_negative)
            .positiveText(R.string.error_gms_issue_positive)
            .neutralText(R.string.error_gms_issue_neutral)
            .tag("TAG_GPS_ALERT")
            .show()
          alert.setCallback(gpsAlertCallback)
        }
    }
  }

  /**
   * Получить ID ресурса макета с содержимым фрагмента.
   *
   * @return ID ресурса.
   */
  @LayoutRes
  override fun getLayoutId() = R.layout.intro_auth_embedded

  // -----------------------------------------------------------
  // Private methods
  // -----------------------------------------------------------
  private fun showProviderDialog() {
    // Without a fragment manager, for example when detached, a tap does nothing.
    fragmentManager?.apply {
      // An open dialog is reused instead of adding a second one. The selection handler is set
      // again in either case, so it always refers to this fragment.
      var providersDialog: AuthProviderDialog? = findFragmentByTag(AuthProviderDialog.TAG) as AuthProviderDialog?
      if (providersDialog == null) {
        providersDialog = AuthProviderDialog()
        providersDialog.show(this, AuthProviderDialog.TAG)
      }

      providersDialog.setOnProviderSelected { provider: SocialProvider ->
        SocialLogin.getProvider(provider)?.apply { signIn(this@AuthIntroFragment.activity as Activity) }
      }
    }
  }

  private fun startSignIn(
    provider: SocialProvider,
    uid: String,
    token: String
  ) {
    // Advances the progress switcher to its next child before the request starts.
    requireView().findViewById<ViewSwitcher>(R.id.progressSwitcher)
      .also { it.showNext() }

    // Both outcomes are handled by SignInSuccess and SignInError, built with this fragment and the
    // provider. The subscription goes into disposables, the container that onDestroyView also
    // uses.
    authManager.signIn(provider, uid, token)
      .subscribe(SignInSuccess(this, provider), SignInError(this, provider))
      .also { disposables.c(it) }
  }

  companion object
}
