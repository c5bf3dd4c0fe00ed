/*
 * Moxy view state for OwnStationView that is handed to the presenter in place of the real view.
 * Each interface call wraps its arguments in a command, lets the command's strategy record it,
 * forwards the call to every attached view, then lets the strategy finish. All six commands use
 * AddToEndStrategy, so each call is appended to the command queue and kept there. A view that
 * attaches later replays the whole queue in the original order.
 */
package ru.fenvalin.yoradio.mvp.view

import androidx.annotation.StringRes
import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy

class `OwnStationView$$State` : MvpViewState<OwnStationView>(), OwnStationView {

    /**
     * The command is recorded before the view check, so with no view attached the early return
     * still leaves it queued for replay on attach.
     */
    override fun onBackPressed() {
        val command = OnBackPressedCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for(view in mViews) {
            view.onBackPressed()
        }

        // afterApply is a no-op for AddToEndStrategy, so skipping it on the early return changes
        // nothing.
        mViewCommands.afterApply(command)
    }

    override fun createMode() {
        val command = CreateModeCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty())
            return

        for(view in mViews) {
            view.createMode()
        }

        mViewCommands.afterApply(command)
    }

    override fun editMode(name: String, url: String) {
        val  command = EditModeCommand(name, url)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty())
            return

        for(view in mViews) {
            view.editMode(name, url)
        }

        mViewCommands.afterApply(command)
    }

    override fun errorName(@StringRes res: Int) {
        val command = ErrorNameCommand(res)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty())
            return

        for(view in mViews) {
            view.errorName(res)
        }

        mViewCommands.afterApply(command)
    }

    override fun errorStreamUrl(@StringRes res: Int) {
        val command = ErrorStreamUrlCommand(res)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty())
            return

        for(view in mViews) {
            view.errorStreamUrl(res)
        }

        mViewCommands.afterApply(command)
    }

    override fun cleanErrors() {
        val command = CleanErrorsCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty())
            return

        for(view in mViews) {
            view.cleanErrors()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Each command pairs the method name used as its tag with AddToEndStrategy. That strategy
     * appends on beforeApply and drops nothing, so repeated calls, duplicates included, all stay
     * queued.
     */
    inner class OnBackPressedCommand :
            ViewCommand<OwnStationView>("onBackPressed", AddToEndStrategy::class.java) {
        override fun apply(view: OwnStationView) {
            view.onBackPressed()
        }
    }

    inner class CreateModeCommand :
            ViewCommand<OwnStationView>("createMode", AddToEndStrategy::class.java) {

        override fun apply(view: OwnStationView) {
            view.createMode()
        }
    }

    /**
     * Captures name and url so that a replay on a newly attached view passes the same values.
     */
    inner class EditModeCommand(val name : String, val url: String) :
            ViewCommand<OwnStationView>("editMode", AddToEndStrategy::class.java) {
        override fun apply(view: OwnStationView) {
            view.editMode(name, url)
        }

    }

    /**
     * res is a string resource id, kept so that a replay shows the same message.
     */
    inner class ErrorNameCommand(@StringRes val res : Int) :
            ViewCommand<OwnStationView>("errorName", AddToEndStrategy::class.java) {
        override fun apply(view: OwnStationView) {
            view.errorName(res)
        }
    }

    inner class ErrorStreamUrlCommand(@StringRes val res: Int) :
            ViewCommand<OwnStationView>("errorStreamUrl", AddToEndStrategy::class.java) {
        override fun apply(view: OwnStationView) {
            view.errorStreamUrl(res)
        }
    }

    /**
     * Queued like the error commands, so a replay runs the errors and the clears in their original
     * order and ends with whatever the last one left.
     */
    inner class CleanErrorsCommand :
            ViewCommand<OwnStationView>("cleanErrors", AddToEndStrategy::class.java) {

        override fun apply(view: OwnStationView) {
            view.cleanErrors()
        }
    }
}
