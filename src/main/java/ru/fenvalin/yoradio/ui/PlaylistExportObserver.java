/*
 * Ends a playlist export. Both callbacks first hide the activity's loading overlay if there is
 * one. Success then shows a dialog with the export location formatted into the success message.
 * Failure shows a short toast with the export error.
 */
package ru.fenvalin.yoradio.ui;

import android.view.View;
import android.widget.Toast;

import io.reactivex.observers.DisposableSingleObserver;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.widget.MaterialDialogFragment;

class PlaylistExportObserver extends DisposableSingleObserver<String> {
    final RadioActivity activity;

    PlaylistExportObserver(RadioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String location) {
        if (activity.loadingOverlay != null) {
            activity.loadingOverlay.setVisibility(View.GONE);
        }
        // The location string fills the placeholder of the success format resource. For example, a
        // returned location of the saved file's path appears inside the message.
        final String message = activity.getString(R.string.info_alert_message_export_playlist_success_format, location);
        new MaterialDialogFragment.Builder(activity)
                .message(message)
                .positiveText(R.string.info_alert_positive)
                .show();
    }

    @Override
    public void onError(Throwable e) {
        if (activity.loadingOverlay != null) {
            activity.loadingOverlay.setVisibility(View.GONE);
        }
        activity.showMessage(R.string.playlist_export_error, Toast.LENGTH_SHORT);
    }
}
