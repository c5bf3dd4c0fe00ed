package ru.fenvalin.yoradio.ui;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import ru.fenvalin.yoradio.async.StationStorage;
import ru.fenvalin.yoradio.playlist.PlaylistManager;

/**
 * Runs once a format is chosen. It shows the overlay, loads saved radios and passes them with the
 * target and format to PlaylistExportFunction. The observer joins the activity's disposables so
 * the export stops when it finishes.
 */
final class ExportFormatCallback
    implements Function1<PlaylistManager.PlaylistFormat, Unit> {
  private final ExportFormatRunnable runnable;

  ExportFormatCallback(ExportFormatRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public Unit invoke(PlaylistManager.PlaylistFormat format) {
    RadioActivity activity = runnable.activity;
    h.j.a.a uri = runnable.options;
    if (activity.loadingOverlay != null) {
      activity.loadingOverlay.setVisibility(View.VISIBLE);
    }

    j.b.p_2 load =
        StationStorage.loadMyRadios(activity);
    j.b.p_2 singleExport =
        load.a(new PlaylistExportFunction(activity, uri, format))
            .b(j.b.B.a.b())
            .a(j.b.u.a.a.a());

    PlaylistExportObserver exportObserver = new PlaylistExportObserver(activity);
    singleExport.a(exportObserver);

    activity.disposables.c(exportObserver);

    return Unit.INSTANCE;
  }
}
