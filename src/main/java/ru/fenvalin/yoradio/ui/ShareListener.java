package ru.fenvalin.yoradio.ui;

import android.content.Intent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import ru.fenvalin.yoradio.R;

class ShareListener implements i.d.b.b.f.c<com.google.firebase.i.g> {
    final PlayerActivity activity;

    ShareListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override 
    public void a(i.d.b.b.f.h_2<com.google.firebase.i.g> task) {
        // Only a successful task opens the share chooser and logs the SHARE event. The link from
        // the task result fills share_text.
        if (task.e()) {
            // Ссылка получена: предлагаем поделиться ею
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text,task.b().j()));
            activity.startActivity(Intent.createChooser(shareIntent, null));

            FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SHARE, null);
        }

        // The loading view is hidden whether or not the link was obtained.
        if (activity.loadingView != null) {
            activity.loadingView.setVisibility(View.GONE);
        }
    }
}
