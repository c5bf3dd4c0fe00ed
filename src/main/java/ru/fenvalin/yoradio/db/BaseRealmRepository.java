/*
 * Base for repositories that hold one Realm instance, opened at construction, swapped by
 * reInitialization and closed by release.
 */
package ru.fenvalin.yoradio.db;

import androidx.annotation.NonNull;

import io.realm.Realm;

public abstract class BaseRealmRepository {

    private Realm realm;

    BaseRealmRepository() {
        this.realm = RealmHelper.getRealm();
    }

    BaseRealmRepository(@NonNull Realm realm) {
        this.realm = realm;
    }

    public final void reInitialization() {
        reInitialization(RealmHelper.getRealm());
    }

    public final void reInitialization(@NonNull Realm realm) {
        // The current instance is closed before the new one is taken, so a swap leaves no Realm
        // open.
        release();
        this.realm = realm;
    }

    public void release() {
        // The field is kept after closing, so getRealm returns a closed instance until
        // reInitialization runs.
        try {
            if (!realm.isClosed()) {
                realm.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @NonNull
    protected Realm getRealm() {
        return realm;
    }
}
