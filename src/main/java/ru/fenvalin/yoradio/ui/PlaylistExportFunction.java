/*
 * RxJava mapping step that passes a list of radios to PlaylistManager.exportPlaylist, together
 * with the activity, the target DocumentFile and the format fixed at construction, and returns its
 * result.
 */
package ru.fenvalin.yoradio.ui;

import androidx.documentfile.provider.DocumentFile;

import io.reactivex.functions.Function;

import java.util.List;

import ru.fenvalin.yoradio.playlist.PlaylistManager;

class PlaylistExportFunction implements Function {
    final RadioActivity activity;
    final DocumentFile exporter;
    final PlaylistManager.PlaylistFormat options;

    PlaylistExportFunction(RadioActivity activity, DocumentFile exporter, PlaylistManager.PlaylistFormat options) {
        this.activity = activity;
        this.exporter = exporter;
        this.options = options;
    }

    @Override
    public Object apply(Object o) throws Exception {
        // The input must be a List, or the cast throws ClassCastException out of apply.
        List radios = (List) o;
        return PlaylistManager.INSTANCE.exportPlaylist(activity, radios, exporter, options);
    }
}
