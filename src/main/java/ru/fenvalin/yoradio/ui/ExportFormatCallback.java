/*
 * Runs a playlist export once the user picks a format: it shows the activity's loading overlay,
 * loads the saved stations, then hands them with the target file and format to
 * PlaylistExportFunction on an IO thread. PlaylistExportObserver gets the outcome on the main
 * thread.
 */
package ru.fenvalin.yoradio.ui;

import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import ru.fenvalin.yoradio.async.StationStorage;
import ru.fenvalin.yoradio.playlist.PlaylistManager;

final class ExportFormatCallback
    implements Function1<PlaylistManager.PlaylistFormat, Unit> {
  private final ExportFormatRunnable runnable;

  ExportFormatCallback(ExportFormatRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public Unit invoke(PlaylistManager.PlaylistFormat format) {
    RadioActivity activity = runnable.activity;
    DocumentFile uri = runnable.options;
    // findViewById may have left the overlay null, so it is checked first.
    if (activity.loadingOverlay != null) {
      activity.loadingOverlay.setVisibility(View.VISIBLE);
    }

    Single load =
        StationStorage.loadMyRadios(activity);
    Single singleExport =
        load.flatMap(new PlaylistExportFunction(activity, uri, format))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    PlaylistExportObserver exportObserver = new PlaylistExportObserver(activity);
    singleExport.subscribe(exportObserver);

    // Registering the observer lets onDestroy cancel an unfinished export when the activity
    // finishes.
    activity.disposables.add(exportObserver);

    return Unit.INSTANCE;
  }
}
