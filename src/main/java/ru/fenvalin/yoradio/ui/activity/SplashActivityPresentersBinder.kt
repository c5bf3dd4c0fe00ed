/*
 * Tells Moxy how to fill SplashActivity's presenter field. getPresenterFields describes one LOCAL
 * field with no tag, providePresenter creates a new SplashPresenter, and bind stores the supplied
 * instance into the activity.
 */
package ru.fenvalin.yoradio.ui.activity

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

import ru.fenvalin.yoradio.mvp.presetner.SplashPresenter

class `SplashActivity$$PresentersBinder` : PresenterBinder<SplashActivity>() {

    override fun getPresenterFields(): MutableList<PresenterField<SplashActivity>> {
        val fields = mutableListOf<PresenterField<SplashActivity>>()
        fields.add(presenterBinder())
        return fields
    }

    inner class presenterBinder : PresenterField<SplashActivity>(
            "presenter", PresenterType.LOCAL, null, SplashPresenter::class.java) {
        override fun bind(target: SplashActivity, presenter: MvpPresenter<*>?) {
            // If the instance is null or of another type, this cast throws.
            target.presenter = presenter as SplashPresenter
        }

        override fun providePresenter(delegated: SplashActivity): MvpPresenter<*> {
            return SplashPresenter()
        }

    }
}
