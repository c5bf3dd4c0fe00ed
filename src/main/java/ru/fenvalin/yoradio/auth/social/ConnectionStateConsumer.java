package ru.fenvalin.yoradio.auth.social;

import io.reactivex.functions.Consumer;

import ru.fenvalin.yoradio.RadioApp;

final class ConnectionStateConsumer<T> implements Consumer {
    public static final ConnectionStateConsumer instance = new ConnectionStateConsumer<>();

    ConnectionStateConsumer() {
    }

    /**
     * Expects a Boolean. A null value throws NullPointerException on unboxing; false (a stored user
     * exists) loads the user data from Firebase, true (none stored) copies the local data up.
     */
    @Override
    public void accept(Object o) {
        Boolean isOnline = (Boolean) o;
        if (!isOnline) {
            RadioApp.getInstance().syncFavorites();
        } else {
            RadioApp.getInstance().copyUserDataToFirebase();
        }
    }
}
