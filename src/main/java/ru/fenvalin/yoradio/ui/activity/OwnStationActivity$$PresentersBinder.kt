/*
 * Connects OwnStationActivity to the Moxy MVP library through one presenter field named
 * "presenter" with LOCAL scope. The library calls providePresenter to build the presenter through
 * the activity's factory method, then calls bind to store it in the activity's lateinit field.
 */
package ru.fenvalin.yoradio.ui.activity

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType
import ru.fenvalin.yoradio.mvp.presetner.OwnStationPresenter

class `OwnStationActivity$$PresentersBinder` : PresenterBinder<OwnStationActivity>() {
    override fun getPresenterFields(): List<PresenterField<OwnStationActivity>> {
        val presenters = ArrayList<PresenterField<OwnStationActivity>>()
        presenters.add(presenterBinder())
        return presenters
    }

    inner class presenterBinder : PresenterField<OwnStationActivity>("presenter", PresenterType.LOCAL, null, OwnStationPresenter::class.java) {

        override fun bind(target: OwnStationActivity, presenter: MvpPresenter<*>?) {
            // The cast throws if the library passes null or a presenter of another type.
            target.presenter = presenter as OwnStationPresenter
        }

        override fun providePresenter(target: OwnStationActivity): MvpPresenter<*> = target.providerPresenter()
    }
}
