/*
 * Stores a profile on the application object as a side effect; linkSocialAccount runs it on the
 * fetched or fallback profile before that profile is saved to the user repository.
 */
package ru.fenvalin.yoradio.auth.social;

import io.reactivex.functions.Consumer;

import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.data.model.Profile;

final class PersistProfileConsumer<T> implements Consumer {
    public static final PersistProfileConsumer instance = new PersistProfileConsumer<>();

    PersistProfileConsumer() {
    }

    @Override
    public void accept(Object o) {
        Profile profile = (Profile) o;
        RadioApp app = RadioApp.getInstance();
        app.setProfile(profile);
    }
}
