/*
 * Contract that each social sign-in implements: start login from an activity, log out, load the
 * profile as a Maybe<UserInfo>, and handle the activity results and lifecycle calls that
 * SocialManager forwards.
 */
package ru.fenvalin.yoradio.manager.auth

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

import io.reactivex.Maybe

import ru.fenvalin.yoradio.db.model.UserInfo

interface SocialProvider {

    val provider: SocialManager.Provider

    fun signIn(activity: Activity)
    fun logOut()
    fun getUserInfo(): Maybe<UserInfo>

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    fun onCreate(activity: AppCompatActivity)
    fun onDestroy(activity: AppCompatActivity)
}
