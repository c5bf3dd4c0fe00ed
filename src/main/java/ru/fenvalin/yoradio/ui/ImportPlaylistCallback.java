package ru.fenvalin.yoradio.ui;

import android.content.Intent;

/**
 * Starts the given Intent with code 46, which onActivityResult treats as a playlist import. It
 * always returns true.
 */
class ImportPlaylistCallback implements l.t.b.b<Intent, Boolean> {
    final MainDrawerActivity activity;

    ImportPlaylistCallback(MainDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public Boolean a(Intent i) {
        // 46 — код запроса импорта плейлиста
        activity.startActivityForResult(i, 46);
        return true;
    }
}
