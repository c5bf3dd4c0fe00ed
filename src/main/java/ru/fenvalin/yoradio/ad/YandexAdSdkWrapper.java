/*
 * Adapts the Yandex Mobile Ads native loader to the app's AdSdkWrapper interface. initialize
 * builds the loader, and loadNativeAd sends requests. Each ad that loads is appended to one of two
 * queues, one for app-install ads and one for content ads. getNativeAdView hands ads out by string
 * key: the first call for a key moves the oldest queued ad into a key map, so later calls with
 * that key bind the same ad again. Views are inflated from a layout chosen by NativeAdViewType and
 * wrapped in the SDK's ad view before binding. initialize must run before loadNativeAd.
 */
package ru.fenvalin.yoradio.ad;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdLoaderConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAdView;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeContentAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.db.model.UserInfo;
import ru.fenvalin.yoradio.widget.AdRatingBar;

import timber.log.Timber;

public class YandexAdSdkWrapper implements AdSdkWrapper {
    /**
     * Null until initialize runs; loadNativeAd checks it and only logs a warning while it is
     * unset.
     */
    private NativeAdLoader nativeAdLoader;
    private AdSdkWrapper.OnLoadListener loadListener;
    /**
     * Callbacks from the loader; each success appends the ad to the matching queue before
     * notifying the app's listener, so a listener that calls getNativeAdView at once can already
     * see it. The app listener may be null and is checked each time.
     */
    private final NativeAdLoader.OnLoadListener onLoadListener = new NativeAdLoader.OnLoadListener() {
        @Override
        public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
            Timber.e("[AD] [YANDEX] Нативная реклама не загружена, ошибка %s", adRequestError.toString());
            if (loadListener != null) {
                loadListener.onAdFail();
            }
        }

        @Override
        public void onAppInstallAdLoaded(@NonNull NativeAppInstallAd nativeAppInstallAd) {
            Timber.d("[AD] [YANDEX] Нативная реклама загружена (AppInstallAd).");
            cacheNativeAppInstallAds.add(nativeAppInstallAd);
            if (loadListener != null) {
                loadListener.onAdLoad();
            }
        }

        @Override
        public void onContentAdLoaded(@NonNull NativeContentAd nativeContentAd) {
            Timber.d("[AD] [YANDEX] Нативная реклама загружена (ContentAd).");
            cacheNativeContentAds.add(nativeContentAd);
            if (loadListener != null) {
                loadListener.onAdLoad();
            }
        }
    };
    /**
     * Queues of loaded ads not yet assigned to any key; the oldest is taken first from index 0.
     */
    private final List<NativeAppInstallAd> cacheNativeAppInstallAds = new ArrayList<>();
    private final List<NativeContentAd> cacheNativeContentAds = new ArrayList<>();
    /**
     * Ads already handed to a key; an entry stays until clearCertainNativeAds, even after its ad
     * left the queue.
     */
    private final Map<String, NativeAppInstallAd> certainNativeAppInstallAds = new HashMap<String, NativeAppInstallAd>();
    private final Map<String, NativeContentAd> certainNativeContentAdAds = new HashMap<String, NativeContentAd>();

    @Override
    public void setUserInfo(@NonNull Context context, @NonNull UserInfo userInfo) {

    }

    @Override
    public AdSdkWrapper initialize(@NonNull Activity activity, boolean debugMode) {
        final NativeAdLoaderConfiguration configuration = new NativeAdLoaderConfiguration.Builder(
                activity.getString(R.string.yandex_native_key), true)
                .setImageSizes("small")
                .build();
        // The loader gets the application context rather than the Activity, so it does not
        // reference the Activity passed in here.
        nativeAdLoader = new NativeAdLoader(activity.getApplicationContext(), configuration);
        // Registers the callbacks before any load, so no result arrives without a listener in
        // place.
        nativeAdLoader.setOnLoadListener(onLoadListener);
        Timber.d("[AD] [YANDEX] Инициализация...");
        return this;
    }

    @Override
    public void loadNativeAd(@NonNull Activity activity) {
        if (nativeAdLoader != null) {
            // A default request with no targeting; its result arrives later through
            // onLoadListener, not from this call.
            AdRequest adRequest = AdRequest.builder()
                    .build();
            nativeAdLoader.loadAd(adRequest);
            Timber.d("[AD] [YANDEX] Загрузка нативной рекламы...");
        } else {
            Timber.w("[AD] [YANDEX] Не инициализирован Yandex SDK.");
        }
    }

    @Override
    public
    @Nullable
    View getNativeAdView(@NonNull Context context, @Nullable ViewGroup rootView, @NonNull NativeAdViewType typeView, @NonNull String key) {
        View view = null;
        // Chooses the ad kind in a fixed order: a key already assigned to an app-install ad, then
        // one assigned to a content ad, then whichever queue is longer. On a tie, app-install is
        // tried. Example: 2 app-install and 1 content queued, new key "a": the first branch takes
        // the oldest app-install ad and assigns it to "a". The queues then hold 1 and 1, so the
        // next new key takes the tie branch.
        try {
            if (certainNativeAppInstallAds.containsKey(key)) {
                // The key is in the map here, so this returns the stored ad without touching the
                // queue.
                final NativeAppInstallAd nativeAppInstallAd = getNativeAppInstallAdAtIndex(key);
                final View layout = createView(context, rootView, typeView);
                view = bindView(context, layout, nativeAppInstallAd);
            } else if (certainNativeContentAdAds.containsKey(key)) {
                final NativeContentAd nativeContentAd = getNativeContentAdAtIndex(key);
                final View layout = createView(context, rootView, typeView);
                view = bindView(context, layout, nativeContentAd);
            } else if (cacheNativeAppInstallAds.size() > cacheNativeContentAds.size()) {
                final NativeAppInstallAd nativeAppInstallAd = getNativeAppInstallAdAtIndex(key);
                if (nativeAppInstallAd != null) {
                    final View layout = createView(context, rootView, typeView);
                    view = bindView(context, layout, nativeAppInstallAd);
                }
            } else if (cacheNativeContentAds.size() > cacheNativeAppInstallAds.size()) {
                final NativeContentAd nativeContentAd = getNativeContentAdAtIndex(key);
                if (nativeContentAd != null) {
                    final View layout = createView(context, rootView, typeView);
                    view = bindView(context, layout, nativeContentAd);
                }
            } else {
                final NativeAppInstallAd nativeAppInstallAd = getNativeAppInstallAdAtIndex(key);
                if (nativeAppInstallAd != null) {
                    final View layout = createView(context, rootView, typeView);
                    view = bindView(context, layout, nativeAppInstallAd);
                } else {
                    Timber.w("[AD] [YANDEX] Невозможно создать представление. Кэш пуст.");
                }
            }
        } catch (Exception ex) {
            Timber.w(ex, "[AD] [YANDEX] Невозможно создать представление.");
        }
        return view;
    }

    @Override
    public int getCacheNativeAdsCount() {
        // Counts only unassigned queued ads; ads already held by keys are not included.
        return cacheNativeAppInstallAds.size() + cacheNativeContentAds.size();
    }

    @Override
    public AdSdkWrapper clearCertainNativeAds() {
        // Drops key assignments only; queued ads stay, and later calls for these keys take fresh
        // ads from the queues.
        certainNativeAppInstallAds.clear();
        certainNativeContentAdAds.clear();
        return this;
    }

    @Override
    public AdSdkWrapper clearCacheNativeAds() {
        // Empties only the queues; ads already assigned to keys can still be rebound by key.
        cacheNativeAppInstallAds.clear();
        cacheNativeContentAds.clear();
        return this;
    }

    @Override
    public boolean containsCertainKey(@NonNull String key) {
        return certainNativeAppInstallAds.containsKey(key) || certainNativeContentAdAds.containsKey(key);
    }

    @Override
    public AdSdkWrapper setOnLoadListener(AdSdkWrapper.OnLoadListener onLoadListener) {
        this.loadListener = onLoadListener;
        return this;
    }

    @NonNull
    private View createView(@NonNull Context context, @Nullable ViewGroup rootView, @NonNull NativeAdViewType typeView) {
        final View layout;
        // Inflates with attachToRoot false: rootView only supplies layout parameters, and the
        // layout is added to the SDK ad view in bindView.
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (typeView) {
            case LIST:
                layout = inflater.inflate(R.layout.ad_list, rootView, false);
                break;
            case GRID:
                layout = inflater.inflate(R.layout.ad_grid, rootView, false);
                break;
            case PLAYER_PORTRAIT:
                layout = inflater.inflate(R.layout.ad_player_square, rootView, false);
                break;
            case PLAYER_LANDSCAPE:
                layout = inflater.inflate(R.layout.ad_player_landscape, rootView, false);
                break;
            default:
                // Unknown types fall back to the list layout instead of failing.
                Timber.w("[AD] [YANDEX] Не обработанный тип представления: %s", typeView.name());
                layout = inflater.inflate(R.layout.ad_list, rootView, false);
        }
        return layout;
    }

    @NonNull
    private View bindView(@NonNull Context context, @NonNull View layout, @NonNull NativeAppInstallAd nativeAppInstallAd)
            throws NativeAdException {
        // Every layout must contain native_ad_content_main, native_ad_domain and the other views
        // looked up here. Only the rating and price views may be missing.
        final View mainContentLayout = layout.findViewById(R.id.native_ad_content_main);
        final View hideDomain = mainContentLayout.findViewById(R.id.native_ad_domain);
        // App-install binding registers no domain view, so the layout's domain field is hidden.
        hideDomain.setVisibility(View.GONE);

        NativeAppInstallAdView nativeAdView = new NativeAppInstallAdView(context);
        // The inflated layout is placed inside the SDK view before its children are registered, so
        // the registered views are descendants of the view that is bound.
        nativeAdView.addView(layout);
        nativeAdView.setAgeView((TextView) mainContentLayout.findViewById(R.id.native_ad_age));
        nativeAdView.setBodyView((TextView) mainContentLayout.findViewById(R.id.native_ad_body));
        nativeAdView.setIconView((ImageView) mainContentLayout.findViewById(R.id.native_ad_icon));
        final AdRatingBar adRatingBar = (AdRatingBar) mainContentLayout.findViewById(R.id.native_ad_rating);
        if (adRatingBar != null)
            nativeAdView.setRatingView(adRatingBar);
        nativeAdView.setSponsoredView((TextView) mainContentLayout.findViewById(R.id.native_ad_mark));
        nativeAdView.setTitleView((TextView) mainContentLayout.findViewById(R.id.native_ad_title));
        nativeAdView.setWarningView((TextView) mainContentLayout.findViewById(R.id.native_ad_warning));
        nativeAdView.setCallToActionView((Button) mainContentLayout.findViewById(R.id.native_ad_cta));
        final TextView priceView = (TextView) mainContentLayout.findViewById(R.id.native_ad_price);
        if (priceView != null)
            nativeAdView.setPriceView(priceView);

        // Binding comes after every asset view is set; it may throw NativeAdException, which
        // getNativeAdView catches.
        nativeAppInstallAd.bindAppInstallAd(nativeAdView);
        return nativeAdView;
    }

    @NonNull
    private View bindView(@NonNull Context context, @NonNull View layout, @NonNull NativeContentAd nativeContentAd)
            throws NativeAdException {
        final View mainContentLayout = layout.findViewById(R.id.native_ad_content_main);
        final View hideCTA = mainContentLayout.findViewById(R.id.native_ad_cta);
        // Content ads register no call-to-action, rating or price view, so these are hidden when
        // present. Unlike the rating and price views, the call-to-action view is not null-checked.
        hideCTA.setVisibility(View.GONE);
        final AdRatingBar adRatingBar = (AdRatingBar) mainContentLayout.findViewById(R.id.native_ad_rating);
        if (adRatingBar != null)
            adRatingBar.setVisibility(View.GONE);
        final TextView priceView = (TextView) mainContentLayout.findViewById(R.id.native_ad_price);
        if (priceView != null)
            priceView.setVisibility(View.GONE);

        NativeContentAdView nativeAdView = new NativeContentAdView(context);
        nativeAdView.addView(layout);
        nativeAdView.setAgeView((TextView) mainContentLayout.findViewById(R.id.native_ad_age));
        nativeAdView.setBodyView((TextView) mainContentLayout.findViewById(R.id.native_ad_body));
        // The view with the icon id serves as the content ad's image view.
        nativeAdView.setImageView((ImageView) mainContentLayout.findViewById(R.id.native_ad_icon));
        nativeAdView.setSponsoredView((TextView) mainContentLayout.findViewById(R.id.native_ad_mark));
        nativeAdView.setTitleView((TextView) mainContentLayout.findViewById(R.id.native_ad_title));
        nativeAdView.setWarningView((TextView) mainContentLayout.findViewById(R.id.native_ad_warning));
        nativeAdView.setDomainView((TextView) mainContentLayout.findViewById(R.id.native_ad_domain));

        nativeContentAd.bindContentAd(nativeAdView);
        return nativeAdView;
    }

    @Nullable
    private NativeAppInstallAd getNativeAppInstallAdAtIndex(@NonNull String key) {
        NativeAppInstallAd nativeAppInstallAd = certainNativeAppInstallAds.get(key);
        if (nativeAppInstallAd == null) {
            if (!cacheNativeAppInstallAds.isEmpty()) {
                nativeAppInstallAd = cacheNativeAppInstallAds.remove(0);
                if (nativeAppInstallAd == null) {
                    Timber.w("[AD] [YANDEX] Очередной элемент кеша = null.");
                    // A null queue entry is skipped by retrying. Each retry follows a removal, so
                    // the queue shrinks and the recursion ends at an ad or an empty queue.
                    return getNativeAppInstallAdAtIndex(key);
                }
                certainNativeAppInstallAds.put(key, nativeAppInstallAd);
            } else {
                Timber.w("[AD] [YANDEX] Кэш пуст.");
            }
        }
        return nativeAppInstallAd;
    }

    @Nullable
    private NativeContentAd getNativeContentAdAtIndex(@NonNull String key) {
        NativeContentAd nativeContentAd = certainNativeContentAdAds.get(key);
        if (nativeContentAd == null) {
            if (!cacheNativeContentAds.isEmpty()) {
                nativeContentAd = cacheNativeContentAds.remove(0);
                if (nativeContentAd == null) {
                    Timber.w("[AD] [YANDEX] Очередной элемент кеша = null.");
                    return getNativeContentAdAtIndex(key);
                }
                certainNativeContentAdAds.put(key, nativeContentAd);
            } else {
                Timber.w("[AD] [YANDEX] Кэш пуст.");
            }
        }
        return nativeContentAd;
    }
}
