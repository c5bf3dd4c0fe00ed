/*
 * Contract for a station create/edit screen: pick create or edit mode, show or clear field errors
 * by string resource id, and go back.
 */
package ru.fenvalin.yoradio.mvp.view

import androidx.annotation.StringRes
import com.arellomobile.mvp.MvpView

interface OwnStationView : MvpView {

    fun createMode()

    fun editMode(name: String, url: String)

    fun onBackPressed()

    fun errorName(@StringRes res : Int)

    fun errorStreamUrl(@StringRes res : Int)

    fun cleanErrors()
}
