/*
 * Moxy view state for SplashView that queues each navigation call as a command under
 * OneExecutionStateStrategy. That strategy adds the command on beforeApply and removes it on
 * afterApply. A call made while a view is attached therefore runs immediately and is not replayed.
 * A call made with no view attached stays queued until the next view attaches.
 */
package ru.fenvalin.yoradio.mvp.view

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy

class `SplashView$$State` : MvpViewState<SplashView>(), SplashView {

    override fun openIntro(version: Long) {
        val command = OpenIntroCommand(version)
        mViewCommands.beforeApply(command)

        // Returning before afterApply keeps the command queued, so it is delivered to the next
        // view that attaches.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.openIntro(version)
        }

        mViewCommands.afterApply(command)
    }

    override fun openRadio() {
        val command = OpenRadioCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.openRadio()
        }

        mViewCommands.afterApply(command)
    }

    inner class OpenRadioCommand:
            ViewCommand<SplashView>("openRadio", OneExecutionStateStrategy::class.java) {
        override fun apply(view: SplashView) {
            view.openRadio()
        }

    }

    /**
     * version is captured so that a deferred delivery passes the same value.
     */
    inner class OpenIntroCommand(val version: Long) :
            ViewCommand<SplashView>("openIntro", OneExecutionStateStrategy::class.java) {

        override fun apply(view: SplashView) {
            view.openIntro(version)
        }
    }
}
