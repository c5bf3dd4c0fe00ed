package ru.fenvalin.yoradio.auth.social;

import ru.fenvalin.yoradio.RadioApp;

final class ConnectionStateConsumer<T> implements j.b.x.d {
    public static final ConnectionStateConsumer instance = new ConnectionStateConsumer<>();

    ConnectionStateConsumer() {
    }

    /**
     * Expects a Boolean. A null value throws NullPointerException on unboxing; false sets the app
     * offline and true sets it online.
     */
    @Override
    public void a(Object o) {
        Boolean isOnline = (Boolean) o;
        if (!isOnline) {
            RadioApp.getInstance().setOffline();
        } else {
            RadioApp.getInstance().setOnline();
        }
    }
}
