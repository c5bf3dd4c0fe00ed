/*
 * Shows the import-playlist confirmation dialog, or reuses one already attached under the same
 * fixed tag, and wires its positive button to import the given URI through the activity. The
 * callback is set on every run, so when the dialog is reused the most recent URI replaces the
 * earlier one. A fragment found under that tag is assumed to be a PlayListAlertDialog.
 */
package ru.fenvalin.yoradio.ui;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import ru.fenvalin.yoradio.ui.playlist.PlayListAlertDialog;

class ImportPlaylistRunnable implements Runnable {
    final RadioActivity activity;
    final Uri uri;

    ImportPlaylistRunnable(RadioActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("ru.fenvalin.yoradio.ImportPlayListAlert");
        if (fragment == null) {
            fragment = new PlayListAlertDialog();
            ((PlayListAlertDialog)fragment).show(activity.getSupportFragmentManager(),"ru.fenvalin.yoradio.ImportPlayListAlert");
        }
        ((PlayListAlertDialog)fragment).setOnPositiveClick(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                activity.importPlaylist(uri);
                return Unit.INSTANCE;
            }
        });
    }
}
