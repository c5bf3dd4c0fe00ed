/*
 * Gives Moxy a new SplashView$$State for SplashPresenter, which keeps the openIntro and openRadio
 * commands for replay to the view.
 */
package ru.fenvalin.yoradio.mvp.presetner

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

import ru.fenvalin.yoradio.mvp.view.`SplashView$$State`

class `SplashPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `SplashView$$State`()
}
