package ru.fenvalin.yoradio.data;

import io.realm.F;

/**
 * Empty body; running this transaction changes no data.
 */
final class NoOpTransaction implements F.b {
    @Override
    public void a(F realm) {
    }
}
