/*
 * Contract shared by the provider sign-in classes: lifecycle hooks bracket use of the provider,
 * signIn starts the login, onActivityResult reports whether a result was consumed, and
 * fetchUserInfo yields extra Profile data.
 */
package ru.fenvalin.yoradio.auth.social;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.Maybe;

import ru.fenvalin.yoradio.data.model.Profile;

public interface SocialSignIn {
    void onStart(AppCompatActivity activity);

    void signIn(Activity activity);

    void onStop(AppCompatActivity activity);

    void signOut();

    Maybe<Profile> fetchUserInfo();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
