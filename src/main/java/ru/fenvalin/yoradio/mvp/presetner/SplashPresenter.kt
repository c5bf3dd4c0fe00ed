/*
 * Counts app launches and chooses the first screen. If the stored intro version is below 2, the
 * intro opens; otherwise the radio screen opens. Once the intro reports a newer version, that
 * version is stored so later launches go straight to the radio.
 */
package ru.fenvalin.yoradio.mvp.presetner

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

import ru.fenvalin.yoradio.RadioApp
import ru.fenvalin.yoradio.mvp.view.SplashView

@InjectViewState
class SplashPresenter : MvpPresenter<SplashView>() {

    private val app: RadioApp by lazy { RadioApp.getInstance() }


    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // Runs once per presenter, on the first view attach, so re-attaching after rotation does
        // not count an extra launch.
        app.incrementLaunchCount()
        // Проверяем, было ли показано вступление в текущей версии, и открываем нужный экран
        val introVer = app.appIntroVersion
        if (introVer < 2L)
            // Passes the stored version so the intro view knows what was already seen.
            viewState.openIntro(introVer)
        else
            viewState.openRadio()
    }

    fun onIntroNewVersion(newVersion: Long) {
        app.appIntroVersion = newVersion
        viewState.openRadio()
    }

}
