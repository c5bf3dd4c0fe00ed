/*
 * Realm transaction whose execute makes no changes to the database.
 */
package ru.fenvalin.yoradio.data;

import io.realm.Realm;

final class NoOpTransaction implements Realm.Transaction {
    @Override
    public void execute(Realm realm) {
    }
}
