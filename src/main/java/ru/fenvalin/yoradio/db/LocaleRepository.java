/*
 * Static Realm access to locale rows: lookup by id or by locale string, a full listing, and a bulk
 * import that swaps the whole table in one transaction.
 */
package ru.fenvalin.yoradio.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import ru.fenvalin.yoradio.db.model.LocaleRealm;

public class LocaleRepository {

    private LocaleRepository() {
    }

    @Nullable
    public static LocaleRealm getById(@NonNull Realm realm, long id) {
        return realm.where(LocaleRealm.class).equalTo("id", id).findFirst();
    }

    @Nullable
    public static LocaleRealm getByLocale(@NonNull Realm realm, @Nullable String locale) {
        return realm.where(LocaleRealm.class).equalTo("locale", locale).findFirst();
    }

    @NonNull
    public static RealmResults<LocaleRealm> getAll(@NonNull Realm realm) {
        return realm.where(LocaleRealm.class).findAll();
    }

    public static void importLocale(@NonNull Realm realm, List<LocaleRealm> models) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Every locale row is deleted before the insert, so the table holds exactly the
                // given models afterwards. Rows that linked to a deleted locale lose that link.
                realm.delete(LocaleRealm.class);
                // insert writes copies and returns no managed objects, so the passed models stay
                // unmanaged.
                realm.insert(models);
            }
        });
    }
}
