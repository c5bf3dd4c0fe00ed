/*
 * Shows the export format dialog and links its choice to ExportFormatCallback, which carries this
 * activity and target file.
 */
package ru.fenvalin.yoradio.ui;

import androidx.fragment.app.FragmentManager;

import androidx.documentfile.provider.DocumentFile;
import ru.fenvalin.yoradio.ui.playlist.ExportPlayListDialog;

final class ExportFormatRunnable implements Runnable {
  final DocumentFile options;
  final RadioActivity activity;

  ExportFormatRunnable(RadioActivity activity, DocumentFile options) {
    this.activity = activity;
    this.options = options;
  }

  @Override
  public void run() {
    FragmentManager fm = activity.getSupportFragmentManager();
    ExportPlayListDialog dialog =
        (ExportPlayListDialog) fm.findFragmentByTag("ExportPlayListSelectFormatAlert");

    // A dialog already shown under the tag is reused rather than stacked; the callback is attached
    // in both cases so the choice exports to this file.
    if (dialog == null) {
      dialog = new ExportPlayListDialog();
      dialog.show(fm, "ExportPlayListSelectFormatAlert");
    }

    ExportPlayListDialog exporter = dialog;
    exporter.setOnFormatSelected(new ExportFormatCallback(this));
  }
}
