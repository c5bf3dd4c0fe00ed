/*
 * Wraps one FirebaseUser, which the constructor allows to be null, and hands it back unchanged.
 */
package ru.fenvalin.yoradio.events;

import androidx.annotation.Nullable;

import com.google.firebase.auth.FirebaseUser;

public class AuthUserUpdateEvent {
	private final FirebaseUser user;

	public AuthUserUpdateEvent(@Nullable FirebaseUser user) {
		this.user = user;
	}

	/**
	 * Returns null when the event was built without a user.
	 */
	public FirebaseUser getUser() {
		return user;
	}
}
