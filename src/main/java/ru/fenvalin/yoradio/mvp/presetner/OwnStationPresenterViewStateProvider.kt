/*
 * Gives Moxy the view-state object for OwnStationPresenter, which records OwnStationView commands
 * and replays them to the attached view.
 */
package ru.fenvalin.yoradio.mvp.presetner

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

import ru.fenvalin.yoradio.mvp.view.`OwnStationView$$State`

class `OwnStationPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Returns a new state instance on every call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = `OwnStationView$$State`()
}
