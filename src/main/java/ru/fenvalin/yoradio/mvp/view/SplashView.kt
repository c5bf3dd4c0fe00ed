/*
 * Splash screen contract whose two navigation calls use OneExecutionStateStrategy, so each reaches
 * a view once and is then dropped.
 */
package ru.fenvalin.yoradio.mvp.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

interface SplashView : MvpView {

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openIntro(version: Long)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openRadio()
}
