/*
 * Carries one login-or-logout flag, and the private constructor means instances come only from the
 * two static factories.
 */
package ru.fenvalin.yoradio.events;

public class AuthLoginLogoutEvent {
	private final boolean logIn;

	public static AuthLoginLogoutEvent createLogIn() {
		return new AuthLoginLogoutEvent(true);
	}

	public static AuthLoginLogoutEvent createLogOut() {
		return new AuthLoginLogoutEvent(false);
	}

	private AuthLoginLogoutEvent(boolean logIn) {
		this.logIn = logIn;
	}

	/**
	 * Returns true only for instances built by createLogIn.
	 */
	public boolean isLogIn() {
		return logIn;
	}
}
