/*
 * Upgrades the Realm schema one version at a time. Each block handles a single oldVersion and,
 * except the last, increments it. A database at version 0 therefore runs through all seven blocks
 * in order within one call, while one at version 4 starts at the fifth.
 */
package ru.fenvalin.yoradio.data;

import io.realm.K;
import io.realm.O;
import io.realm.U;

import java.util.Date;

import ru.fenvalin.yoradio.RadioApp;

/**
 * Обновление структуры БД при смене версии приложения.
 */
class RadioRealmMigration implements K {

    @Override
    public void a(io.realm.k_2 realm, long oldVersion, long newVersion) {
        q.a.a.a("Миграция БД с версии %d на версию %d", oldVersion, newVersion);

        U schema = realm.f();
        if (oldVersion == 0) {
            schema.b("RadioRealm")
                    .a("description", true)
                    .a("logo", true)
                    .a("streamLow", true)
                    .a("streamNorm", true)
                    .a("streamHigh", true);
            oldVersion++;
        }

        // The callback writes the current time in milliseconds under "favoriteEditTimestamp" and
        // false under "favoriteRemoved".
        if (oldVersion == 1) {
            schema.b("RadioRealm")
                    .a("favoriteEditTimestamp", long.class)
                    .a("favoriteRemoved",  boolean.class)
                    .a(new O.c() {
                        @Override
                        public void a(io.realm.l_2 obj) {
                            obj.a("favoriteEditTimestamp", System.currentTimeMillis());
                            obj.a("favoriteRemoved", false);
                        }
                    });
            oldVersion++;
        }

        if (oldVersion == 2) {
            schema.b("RadioRealm")
                    .f("favoriteEditTimestamp")
                    .f("favoriteRemoved")
                    .a("countryId")
                    .a("favorite");
            oldVersion++;
        }

        if (oldVersion == 3) {
            schema.a("BookmarkRealm")
                    .a("name", String.class, io.realm.m_2.REQUIRED)
                    .a("created", Date.class, io.realm.m_2.REQUIRED);
            oldVersion++;
        }

        // The new "key" value is the hashCode of what is read under "name", so two bookmarks with
        // the same name get the same key.
        if (oldVersion == 4) {
            schema.b("BookmarkRealm")
                    .f("created")
                    .a("key", Integer.class)
                    .a(new O.c() {
                @Override
                public void a(io.realm.l_2 obj) {
                    obj.a("key", obj.j("name").hashCode());
                }
            });
            schema.b("BookmarkRealm")
                    .b("key");
            oldVersion++;
        }

        if (oldVersion == 5) {
            schema.b("RadioRealm")
                    .f("logo");
            oldVersion++;
        }

        // Besides adding "logo", this step sets the last update time to 0 and the last update tag
        // to null in the app settings; oldVersion is not incremented afterwards.
        if (oldVersion == 6) {
            schema.b("RadioRealm")
                    .a("logo", String.class);
            RadioApp.getSettings().setLastUpdateTime(0L);
            RadioApp.getSettings().setLastUpdateTag(null);
        }
    }

}
