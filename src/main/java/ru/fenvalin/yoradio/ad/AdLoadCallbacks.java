/*
 * Contract for an ad loader: initialisation, ad views looked up by a caller-supplied key, cache
 * and queue clearing, and a listener told when a load succeeds or fails. Four methods return an
 * AdLoadCallbacks, so calls can be chained.
 */
package ru.fenvalin.yoradio.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface AdLoadCallbacks {

    AdLoadCallbacks init(Activity activity, boolean isDebug);

    AdLoadCallbacks clearCache();

    int getAdCount();

    View getView(Context context, ViewGroup parent, AdPlacement placement, String uuid);

    AdLoadCallbacks clearQueues();

    boolean hasAd(String uuid);

    AdLoadCallbacks setListener(LoadListener listener);

    @SuppressWarnings("SpellCheckingInspection")
    interface LoadListener {

        void onAdLoaded();

        void onError();

    }


}
