// Stand-in for Yandex mobile ads: while the device is online each request delivers one plain ad (app-install and content ads in turn); offline it fails.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;

public class NativeAdLoader {
    public interface OnLoadListener {
        void onAdFailedToLoad(AdRequestError error);

        void onAppInstallAdLoaded(NativeAppInstallAd ad);

        void onContentAdLoaded(NativeContentAd ad);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private OnLoadListener listener;
    private int loaded;

    /**
     * The configuration is ignored in this stub, unlike the Yandex loader, which loads ads for the
     * configured block id.
     */
    public NativeAdLoader(Context context, NativeAdLoaderConfiguration configuration) {
        this.context = context;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    /**
     * The request is not read here; its settings change nothing in what is delivered.
     */
    public void loadAd(AdRequest request) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        final int number = online ? ++loaded : 0;
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (!online) {
                listener.onAdFailedToLoad(new AdRequestError("No network connection"));
            } else if (number % 2 == 1) {
                listener.onAppInstallAdLoaded(new NativeAppInstallAd(number));
            } else {
                listener.onContentAdLoaded(new NativeContentAd(number));
            }
        });
    }
}
