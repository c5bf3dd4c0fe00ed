/*
 * Drives ad loading for one activity on top of a NativeAdManager loader, holding the activity only
 * through a weak reference. initialize must run first: it stores the activity, sets up the loader
 * and its listener, then starts loading. Each successful load notifies the single AdListener and
 * chains another load, and each failure raises the retry count. loadAdIfNeeded decides each time
 * whether one more request is started. While the activity is gone, view requests return null until
 * initialize runs again.
 */
package ru.fenvalin.yoradio.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import ru.fenvalin.yoradio.data.model.Profile;

import timber.log.Timber;

@SuppressWarnings("ALL")
public class AdManager {

    @SuppressWarnings("WeakerAccess")
    public interface AdListener {
        void onAdsChanged();
    }

    private final AdLoadCallbacks loader;

    @SuppressWarnings("SpellCheckingInspection")
    private final AdLoadCallbacks.LoadListener loadListener = new AdLoadCallbacks.LoadListener() {

        @Override
        public void onAdLoaded() {
            Timber.d("[AD] Объявление Yandex загружено");

            if (listener != null) {                listener.onAdsChanged();            }
            // Resets on success, so loading stops only after nine failures with no success between
            // them.
            retryCount = 0;
            loadAdIfNeeded();
        }

        @Override
        public void onError() {
            // Each failure counts one retry; loadAdIfNeeded stops once nine are reached.
            retryCount++;
            loadAdIfNeeded();
        }
    };

    private AdListener listener;
    int retryCount;
    private WeakReference<Activity> activityRef;

    public AdManager() {
        loader = new NativeAdManager();
        retryCount = 0;
        activityRef = new WeakReference<>(null);
    }

    final void loadAdIfNeeded() {
        Activity activity = activityRef.get();
        if (activity == null) {
            Timber.e("Активити недоступна. Требуется повторная инициализация менеджера!");
            return;
        }

        // Also skips loading while the loader reports three or more ads. Each call starts at most
        // one request.
        if (retryCount < 9 && ((NativeAdManager) loader).getAdCount() < 3) {
            ((NativeAdManager) loader).loadAd(activity);
        }
    }

    /**
     * Очистка.
     * Загруженные объявления из кэша будут выгружены.
     */
    @SuppressWarnings("unused")
    public void clearCache() {
        clearReusedAd();
        Timber.d("Очистка кэша объявлений");
        ((NativeAdManager) loader).clearQueues();
        Timber.d("Освобождение ресурсов");
        // With the activity dropped, later loads and view requests do nothing until initialize is
        // called again.
        activityRef.clear();
        if (listener != null) {            listener.onAdsChanged();}
    }

    public void release() {
        Timber.d("Освобождение ресурсов");
        // Unlike clearCache, this leaves loaded ads and queues in place.
        activityRef.clear();
    }

    public AdManager initialize(Activity activity, boolean ads) {
        Timber.d("Инициализация");
        retryCount = 0;
        activityRef = new WeakReference<>(activity);
        ((NativeAdManager) loader).init(activity, ads);
        ((NativeAdManager) loader).setListener(loadListener);

        loadAdIfNeeded();

        return this;
    }

    public View getAdView(ViewGroup container, AdPlacement placement, String key) {
        Activity activity = activityRef.get();
        if (activity == null) {
            Timber.e("Активити недоступна. Требуется повторная инициализация менеджера!");
            return null;
        }

        final View result;
        // Both branches request a view for the key; a missing ad also starts a load, for later
        // requests.
        if (((NativeAdManager) loader).hasAd(key)) {
            result = ((NativeAdManager) loader).getView(activity, container, placement, key);
        } else {
            result = ((NativeAdManager) loader).getView(activity, container, placement, key);
            loadAdIfNeeded();
        }
        return result;
    }

    public View getPlayerAdView(ViewGroup container, AdPlacement placement) {
        Activity activity = activityRef.get();
        if (activity == null) {
            Timber.e("Активити недоступна. Требуется повторная инициализация менеджера!");
            return null;
        }
        View result;
        // Uses one fixed key, so every player placement shares the same ad slot.
        result = ((NativeAdManager) loader).getView(activity, container, placement, "player.ad.key");
        loadAdIfNeeded();
        return result;
    }

    public AdManager clearReusedAd() {
        Timber.d("Очистка переиспользованной рекламы.");
        ((NativeAdManager) loader).clearCache();
        return this;
    }

    public void sendUserInterests(Context context, Profile profile) {
        Timber.d("Передача интересов пользователя");
    }

    public AdManager setListener(AdListener listener) {
        // Only one listener is kept, and each NativeAdAdapter built with this manager replaces the
        // previous one.
        this.listener = listener;
        return this;
    }

}
