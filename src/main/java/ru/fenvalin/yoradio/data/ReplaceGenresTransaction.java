package ru.fenvalin.yoradio.data;

import io.realm.F;

import java.util.List;

import ru.fenvalin.yoradio.data.model.Genre;

final class ReplaceGenresTransaction implements F.b {
    final List items;

    ReplaceGenresTransaction(List items) {
        this.items = items;
    }

    @Override
    public void a(F realm) {
        // Both steps run in one transaction: the Genre class call first, then the write of items.
        realm.b(Genre.class);
        realm.a(items);
    }
}
