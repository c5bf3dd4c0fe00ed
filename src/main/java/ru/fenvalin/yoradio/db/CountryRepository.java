/*
 * Static Realm reads and writes for countries and their per-locale names, all on the caller's
 * Realm. Lookups return live results or null. importCountry replaces every country and name row
 * from parsed JSON inside one transaction. createFakeAllCountries adds a placeholder country with
 * id -1 only once. Names link to locale rows by id, so locales need to be imported first for those
 * links to resolve.
 */
package ru.fenvalin.yoradio.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import ru.fenvalin.yoradio.db.model.CountryNameRealm;
import ru.fenvalin.yoradio.db.model.CountryRealm;
import ru.fenvalin.yoradio.db.model.LocaleRealm;
import ru.fenvalin.yoradio.json.CountryJsonModel;

public class CountryRepository {

    private CountryRepository() {
    }

    @Nullable
    public static CountryRealm getById(@NonNull Realm realm, long id) {
        return realm.where(CountryRealm.class).equalTo("id", id).findFirst();
    }

    @Nullable
    public static CountryRealm getByISO(@NonNull Realm realm, @Nullable String iso) {
        return realm.where(CountryRealm.class).equalTo("iso", iso).findFirst();
    }

    @NonNull
    public static RealmResults<CountryRealm> getAll(@NonNull Realm realm) {
        return realm.where(CountryRealm.class).findAll();
    }

    @NonNull
    public static RealmResults<CountryNameRealm> getLocalizedCountryForLocale(@NonNull Realm realm, long localeId) {
        // Filters through the locale link, giving one name row for each country named in that
        // locale.
        return realm.where(CountryNameRealm.class).equalTo("locale.id", localeId).findAll();
    }

    @Nullable
    public static CountryNameRealm getLocalizedCountryById(@NonNull Realm realm, long countryId, long localeId) {
        return realm.where(CountryNameRealm.class).equalTo("country.id", countryId).equalTo("locale.id", localeId).findFirst();
    }

    public static void importCountry(@NonNull Realm realm, @NonNull List<CountryJsonModel> jsons) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Wiping both tables first lets createObject use each JSON id as a fresh primary
                // key. A duplicate id in the list would still collide, and executeTransaction then
                // rolls the whole import back.
                realm.delete(CountryRealm.class);
                realm.delete(CountryNameRealm.class);
                for (CountryJsonModel countryJson : jsons) {
                    CountryRealm country = realm.createObject(CountryRealm.class, countryJson.getId());
                    country.setIso(countryJson.getIso());
                    for (Long localeId : countryJson.getNames().keySet()) {
                        CountryNameRealm countryName = realm.createObject(CountryNameRealm.class);
                        countryName.setName(countryJson.getNames().get(localeId));
                        countryName.setCountry(country);
                        // findFirst gives null when no locale with this id is stored, and the name
                        // row is then left without a locale.
                        countryName.setLocale(realm.where(LocaleRealm.class).equalTo("id", localeId).findFirst());
                    }
                }
            }
        });
    }

    public static void createFakeAllCountries(@NonNull Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // The existence check makes repeated calls add the placeholder once. Its name rows
                // cover only the locales stored at that first call.
                if (realm.where(CountryRealm.class).equalTo("id", -1).findFirst() == null) {
                    final RealmResults<LocaleRealm> locales = realm.where(LocaleRealm.class).findAll();
                    CountryRealm country = realm.createObject(CountryRealm.class, -1);
                    country.setIso("no_NO");
                    for (LocaleRealm localeRealm : locales) {
                        CountryNameRealm countryName = realm.createObject(CountryNameRealm.class);
                        countryName.setName("");
                        countryName.setLocale(localeRealm);
                        countryName.setCountry(country);
                    }
                }
            }
        });
    }
}
