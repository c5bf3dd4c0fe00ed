/*
 * Starts the intent it is given for a result with code 46, which
 * MainDrawerActivity.onActivityResult sends to importPlaylist, and reports it as handled.
 */
package ru.fenvalin.yoradio.ui;

import android.content.Intent;

import kotlin.jvm.functions.Function1;

class ImportPlaylistCallback implements Function1<Intent, Boolean> {
    final MainDrawerActivity activity;

    ImportPlaylistCallback(MainDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public Boolean invoke(Intent i) {
        // 46 — код запроса импорта плейлиста
        activity.startActivityForResult(i, 46);
        return true;
    }
}
