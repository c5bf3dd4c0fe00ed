package ru.fenvalin.yoradio.data;

import io.realm.Realm;

import java.util.List;

import ru.fenvalin.yoradio.data.model.Genre;

final class ReplaceGenresTransaction implements Realm.Transaction {
    final List items;

    ReplaceGenresTransaction(List items) {
        this.items = items;
    }

    @Override
    public void execute(Realm realm) {
        // Both steps run in one transaction: every stored Genre is deleted, then items are written.
        realm.delete(Genre.class);
        realm.insert(items);
    }
}
