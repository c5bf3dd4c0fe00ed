package ru.fenvalin.yoradio.ui;

import q.a.a;

import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.data.model.Profile;

/**
 * Forwards the loaded profile to the user manager. The activity argument is not kept.
 */
class AdManagerObserver extends j.b.z.b<Profile> {
    AdManagerObserver(RadioActivity activity) {
    }

    @Override 
    public void onSuccess(Profile profile) {
        RadioApp.getUserManager().setProfile(profile);
    }
    
    @Override 
    public void a(Throwable e) {
        // A failure is only logged.
        a.a(e, "Ошибка при передаче данных пользователя в менеджер рекламы");
    }

    @Override
    public void a() {
    }
}
