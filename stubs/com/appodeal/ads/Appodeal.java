// Stand-in for the Appodeal SDK: each cache request delivers one plain native ad to the native callbacks; settings are accepted and not used.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {
    public static final int NATIVE = 1;

    private static final List<NativeAd> loadedAds = new ArrayList<>();
    private static final UserSettings userSettings = new UserSettings();
    private static NativeCallbacks nativeCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes, boolean autoCache) {
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static void setTesting(boolean testing) {
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
    }

    public static void setAutoCacheNativeIcons(boolean autoCache) {
    }

    public static void setAutoCacheNativeMedia(boolean autoCache) {
    }

    public static void setNativeCallbacks(NativeCallbacks callbacks) {
        nativeCallbacks = callbacks;
    }

    public static void cache(Activity activity, int adTypes) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loadedAds.add(new NativeAd());
            if (nativeCallbacks != null) {
                nativeCallbacks.onNativeLoaded();
            }
        });
    }

    /** Hands over up to count loaded ads; each ad is handed over once. */
    public static List<NativeAd> getNativeAds(int count) {
        List<NativeAd> ads = new ArrayList<>();
        while (ads.size() < count && !loadedAds.isEmpty()) {
            ads.add(loadedAds.remove(0));
        }
        return ads;
    }

    public static UserSettings getUserSettings(Context context) {
        return userSettings;
    }
}
