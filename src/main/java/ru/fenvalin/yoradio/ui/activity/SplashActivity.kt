/*
 * Chooses between the intro flow and the main radio screen as the presenter directs through the
 * SplashView callbacks. openIntro starts the intro and waits for its result, and onActivityResult
 * passes the returned version to the presenter. A cancelled intro or a missing result finishes the
 * activity. openRadio forwards any link extras and then closes the splash.
 */
package ru.fenvalin.yoradio.ui.activity

import android.app.Activity
import android.content.Intent

import com.arellomobile.mvp.MvpAppCompatActivity
import com.arellomobile.mvp.presenter.InjectPresenter
import com.google.firebase.analytics.FirebaseAnalytics

import ru.fenvalin.yoradio.mvp.presetner.SplashPresenter
import ru.fenvalin.yoradio.mvp.view.SplashView
import ru.fenvalin.yoradio.ui.RadioActivity
import ru.fenvalin.yoradio.ui.intro.YoIntroActivity

class SplashActivity : MvpAppCompatActivity(), SplashView {

    @InjectPresenter
    lateinit var presenter: SplashPresenter

    companion object {
        private const val RC_APP_INTRO = 1
    }

    override fun openIntro(version: Long) {
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null)

        val intent = Intent(this, YoIntroActivity::class.java).apply {
            putExtra("ru.fenvalin.yoradio.extra.current_version", version)
        }
        // The request code is matched in onActivityResult, so the intro's outcome returns here.
        startActivityForResult(intent, RC_APP_INTRO)
    }

    override fun openRadio() {
        val intent = Intent(this, RadioActivity::class.java)
        // This reads the intent that launched the splash, not the local intent being built above.
        val url = this.intent?.extras?.getString("url", null)
        val urlType = this.intent?.extras?.getString("url_type", null)
        // Both extras must be non-empty, so a url without url_type is dropped.
        if (!url.isNullOrEmpty() && !urlType.isNullOrEmpty()) {
            intent.putExtra("url", url)
            intent.putExtra("url_type", urlType)
        }
        startActivity(intent)
        // Finishing after the start means Back from the radio screen does not return to the
        // splash.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            RC_APP_INTRO -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Успешное проигрывание вступительного слайда
                    FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null)

                    // The value is null only when data or its extras are null, because getLong
                    // gives 0 for a missing key and 0 still reaches the presenter.
                    val newVersion = data?.extras?.getLong("ru.fenvalin.yoradio.result.version")
                    if (newVersion != null) {
                        presenter.onIntroNewVersion(newVersion)
                    } else {
                        // Что-то не так
                        finish()
                    }
                } else {
                    // Пользователь не дождался окончания показа вступительного ролика
                    finish()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
