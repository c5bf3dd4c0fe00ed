package ru.fenvalin.yoradio.ui;

import android.view.View;

import androidx.core.app.ActivityCompat;

/**
 * Each click passes the player activity to ActivityCompat.finishAfterTransition. The clicked view is ignored.
 */
class ActivityActionListener implements View.OnClickListener {
    final PlayerActivity activity;

    ActivityActionListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        ActivityCompat.finishAfterTransition(activity);
    }
}
