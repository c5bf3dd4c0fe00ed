package ru.fenvalin.yoradio.ui;

import h.j.a.a;

import java.util.List;

import ru.fenvalin.yoradio.playlist.PlaylistManager;

class PlaylistExportFunction implements j.b.x.e {
    final RadioActivity activity;
    final a exporter;
    final PlaylistManager.PlaylistFormat options;

    PlaylistExportFunction(RadioActivity activity, a exporter, PlaylistManager.PlaylistFormat options) {
        this.activity = activity;
        this.exporter = exporter;
        this.options = options;
    }

    @Override
    public Object a(Object o) throws Exception {
        // The input must be a List of radios. They are exported with the exporter and format given
        // at construction.
        List radios = (List) o;
        return PlaylistManager.exportPlaylist(activity, radios, exporter, options);
    }
}
