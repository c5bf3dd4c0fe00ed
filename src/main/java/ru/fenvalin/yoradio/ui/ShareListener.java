/*
 * Handles a Firebase short dynamic link request. On success it opens a share chooser with the app
 * name as subject and the short link formatted into the share text, then logs a SHARE event to
 * Firebase Analytics. On failure no chooser opens. In both cases the activity's loading view is
 * hidden if present.
 */
package ru.fenvalin.yoradio.ui;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import ru.fenvalin.yoradio.R;

class ShareListener implements OnCompleteListener<ShortDynamicLink> {
    final PlayerActivity activity;

    ShareListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override 
    public void onComplete(Task<ShortDynamicLink> task) {
        if (task.isSuccessful()) {
            // Ссылка получена: предлагаем поделиться ею
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text,task.getResult().getShortLink()));
            activity.startActivity(Intent.createChooser(shareIntent, null));

            FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SHARE, null);
        }

        if (activity.loadingView != null) {
            activity.loadingView.setVisibility(View.GONE);
        }
    }
}
