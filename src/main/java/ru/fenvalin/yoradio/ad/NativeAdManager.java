/*
 * Loads native ads through the Yandex Mobile Ads SDK and hands them out one per string key, so a
 * given key keeps showing the same ad. Each loaded ad is appended to a queue for its kind,
 * app-install or content. On first use a key takes the oldest ad of one kind and is bound to it in
 * a cache. getView inflates a layout for the placement, wraps it in the SDK ad view and binds the
 * ad. init must run before loadAd, and results reach the optional listener asynchronously.
 */
package ru.fenvalin.yoradio.ad;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import ru.fenvalin.yoradio.widget.AdRatingBar;

import timber.log.Timber;

/**
 * Every public setter and clear method returns this, so calls can be chained after init.
 */
public class NativeAdManager implements AdLoadCallbacks {

    private NativeAdLoader adLoader;

    /**
     * Each success appends to the tail of its kind's queue, and the getters remove from the head,
     * so ads are handed out oldest first. A failure only notifies the listener and queues nothing.
     */
    private final NativeAdLoader.OnLoadListener loadListener = new NativeAdLoader.OnLoadListener() {
        @Override
        public void onAdFailedToLoad(AdRequestError error) {

            Timber.w("[AD] [YANDEX] Нативная реклама не загружена, ошибка %s", error.toString());

            // The listener field is read when the callback fires, so a listener set after loadAd
            // still receives the result.
            if (listener != null) listener.onError();
        }

        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {

            Timber.d("[AD] [YANDEX] Нативная реклама загружена (AppInstallAd).");
            appInstallAds.add(nativeAppInstallAd);

            if (listener != null) {
                listener.onAdLoaded();
            }

        }

        @Override
        public void onContentAdLoaded(NativeContentAd nativeContentAd) {

            Timber.d("[AD] [YANDEX] Нативная реклама загружена (ContentAd).");
            contentAds.add(nativeContentAd);

            if (listener != null) listener.onAdLoaded();

        }
    };

    /**
     * Stays null until setListener is called, which is why every callback checks it.
     */
    private LoadListener listener;

    /**
     * Очередь загруженной рекламы
     */
    private final List<NativeAppInstallAd> appInstallAds = new ArrayList<>();
    /**
     * Content ads wait here until a key claims them. Removing an ad moves it into contentCache, so
     * no ad is handed to two keys.
     */
    private final List<NativeContentAd> contentAds = new ArrayList<>();

    /**
     * Кэш объявлений, привязанных к ключу
     */
    private final Map<String, NativeAppInstallAd> appInstallCache = new HashMap<>();
    /**
     * Holds a key's content ad until clearCache. Through getView, a key ends up in at most one of
     * the two caches, because the app-install cache is checked first and each getter writes only
     * to its own map.
     */
    private final Map<String, NativeContentAd> contentCache = new HashMap<>();

    @Override
    public AdLoadCallbacks init(Activity activity, boolean isDebug) {

        // The ad unit key comes from a string resource, and the loader is asked for small image
        // sizes.
        final NativeAdLoaderConfiguration configuration = new NativeAdLoaderConfiguration.Builder(
                activity.getString(R.string.yandex_native_key), true)
                .setImageSizes("small")
                .build();

        // Passing the application context keeps the long-lived loader from holding on to the
        // activity.
        adLoader = new NativeAdLoader(activity.getApplicationContext(), configuration);

        adLoader.setOnLoadListener(loadListener);

        Timber.d("[AD] [YANDEX] Инициализация...");
        return this;
    }

    /**
     * Очистка кэша
     */
    @Override
    public AdLoadCallbacks clearCache() {
        // Bound ads are discarded, not returned to the queues, so a key's next getView claims a
        // fresh ad from a queue.
        appInstallCache.clear();
        contentCache.clear();
        return this;
    }

    @Override
    public int getAdCount() {
        // Counts only unclaimed ads. For example, two queued app-install ads, one queued content
        // ad and any number of cached ones give 3.
        return appInstallAds.size() + contentAds.size();
    }

    /**
     * Returns the key's cached ad if there is one. Otherwise it pops the head of the queue and
     * binds it to the key. A null head is dropped and the lookup repeats, which ends because each
     * pass shortens the queue. Returns null when the key is unbound and the queue is empty.
     */
    private NativeContentAd getContentAd(String uuid) {

        NativeContentAd ad = contentCache.get(uuid);

        if (ad == null) {

            if (!contentAds.isEmpty()) {

                ad = contentAds.remove(0);

                if (ad == null) {
                    Timber.e("[AD] [YANDEX] Очередной элемент кеша = null.");
                    return getContentAd(uuid);
                } else {
                    contentCache.put(uuid, ad);
                }
            } else {
                Timber.e("[AD] [YANDEX] Кэш пуст.");
            }

        }

        return ad;
    }

    /**
     * Mirrors getContentAd for app-install ads: a cached ad first, else the queue head, skipping
     * null entries, else null.
     */
    private NativeAppInstallAd getAppInstallAd(String uuid) {

        NativeAppInstallAd ad = appInstallCache.get(uuid);

        if (ad == null) {

            if (!appInstallAds.isEmpty()) {

                ad = appInstallAds.remove(0);

                if (ad == null) {
                    Timber.e("[AD] [YANDEX] Очередной элемент кеша = null.");
                    return getAppInstallAd(uuid);
                } else {
                    appInstallCache.put(uuid, ad);
                }
            } else {
                Timber.e("[AD] [YANDEX] Кэш пуст.");
            }

        }

        return ad;
    }

    /**
     * Each call sends one request, and the ad arrives later through loadListener. Without init the
     * loader is null, so the call only logs an error.
     */
    public void loadAd(Activity activity) {

        if (adLoader != null) {

            // Создаем запрос на получение объявления для загрузки
            final AdRequest request = AdRequest.builder().build();

            adLoader.loadAd(request);
            Timber.d("[AD] [YANDEX] Загрузка нативной рекламы...");

        } else {
            Timber.e("[AD] [YANDEX] Не инициализирован Yandex SDK.");
        }

    }

    /**
     * Returns null when there is no ad for an unbound key or when building the view throws. A
     * bound key reuses its ad but always gets a freshly inflated layout and wrapper view.
     */
    @Override
    public View getView(Context context, ViewGroup parent, AdPlacement placement, String uuid) {

        View view = null;

        try {

            // The app-install cache is checked before the content cache, so this branch wins if a
            // key were somehow in both.
            if (appInstallCache.containsKey(uuid)) {

                final NativeAppInstallAd ad = getAppInstallAd(uuid);
                final View layout = inflateLayout(context, parent, placement);
                view = createAppInstallView(context, layout, ad);

            } else if (contentCache.containsKey(uuid)) {

                final NativeContentAd ad = getContentAd(uuid);
                final View layout = inflateLayout(context, parent, placement);
                view = createContentView(context, layout, ad);

            } else {

                // An unbound key takes the kind with more queued ads. For example, with 3
                // app-install and 1 content queued, it gets an app-install ad, leaving 2 and 1.
                if (appInstallAds.size() > contentAds.size()) {

                    // Берем для заполнения макета
                    final NativeAppInstallAd ad = getAppInstallAd(uuid);

                    if (ad != null) {
                        final View layout = inflateLayout(context, parent, placement);
                        view = createAppInstallView(context, layout, ad);
                    }

                } else if (contentAds.size() > appInstallAds.size()) {

                    // Берем для заполнения макета
                    final NativeContentAd ad = getContentAd(uuid);

                    if (ad != null) {
                        final View layout = inflateLayout(context, parent, placement);
                        view = createContentView(context, layout, ad);
                    }

                } else {

                    // Reached on a tie, including when both queues are empty. With 1 and 1 the key
                    // takes an app-install ad. With 0 and 0 the getter returns null and this logs
                    // an error.
                    NativeAppInstallAd ad = getAppInstallAd(uuid);

                    if (ad != null) {
                        final View layout = inflateLayout(context, parent, placement);
                        view = createAppInstallView(context, layout, ad);
                    } else {
                        Timber.e("[AD] [YANDEX] Невозможно создать представление. " +
                                "Кэш пуст.");
                    }

                }

            }

        } catch (Exception ex) {
            // This also catches NativeAdException from binding and any failure from a missing view
            // in the layout. An ad claimed before the failure stays bound to the key.
            Timber.w(ex, "[AD] [YANDEX] Невозможно создать представление.");
        }

        return view;

    }

    @Override
    public AdLoadCallbacks clearQueues() {
        // Only unclaimed ads are dropped. Keys already in the caches keep their ads, so hasAd and
        // getView still work for them.
        appInstallAds.clear();
        contentAds.clear();
        return this;
    }

    @Override
    public boolean hasAd(String uuid) {
        // True only when the key was already given an ad. This does not tell whether the queues
        // hold ads for a new key.
        return appInstallCache.containsKey(uuid) || contentCache.containsKey(uuid);
    }

    @Override
    public AdLoadCallbacks setListener(LoadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Inflates with attachToRoot false, because the layout is later added to an SDK ad view rather
     * than to parent. An unhandled placement logs an error and falls back to the list layout.
     */
    private View inflateLayout(Context context, ViewGroup parent, AdPlacement placement) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        View layout;

        switch (placement) {
            case GRID:
                layout = inflater.inflate(R.layout.ad_grid_yandex, parent, false);
                break;
            case LIST:
                layout = inflater.inflate(R.layout.ad_list_yandex, parent, false);
                break;
            case PLAYER_LANDSCAPE:
                layout = inflater.inflate(R.layout.ad_player_landscape_yandex, parent, false);
                break;
            case PLAYER_PORTRAIT:
                layout = inflater.inflate(R.layout.ad_player_square_yandex, parent, false);
                break;
            default:
                Timber.e("[AD] [YANDEX] Не обработанный тип представления: %s", placement.name());
                layout = inflater.inflate(R.layout.ad_list_yandex, parent, false);
                break;
        }

        return layout;

    }

    /**
     * Wraps the layout in an app-install ad view and registers its child views for the SDK to
     * fill. The layout must contain the main content container and the domain view, or a
     * NullPointerException is caught in getView.
     */
    private View createAppInstallView(Context context, View layout, NativeAppInstallAd ad)
            throws NativeAdException {

        final View content = layout.findViewById(R.id.native_ad_content_main);
        // The domain view is never registered for app-install ads, so it is hidden rather than
        // left empty.
        content.findViewById(R.id.native_ad_domain).setVisibility(View.GONE);

        final NativeAppInstallAdView view = new NativeAppInstallAdView(context);
        view.addView(layout);

        view.setAgeView((TextView) content.findViewById(R.id.native_ad_age));
        view.setBodyView((TextView) content.findViewById(R.id.native_ad_body));
        view.setIconView((ImageView) content.findViewById(R.id.native_ad_icon));

        // Rating and price are registered only when the placement's layout contains them.
        final AdRatingBar rating = content.findViewById(R.id.native_ad_rating);
        if (rating != null) {
            view.setRatingView(rating);
        }

        view.setSponsoredView((TextView) content.findViewById(R.id.native_ad_mark));
        view.setTitleView((TextView) content.findViewById(R.id.native_ad_title));
        view.setWarningView((TextView) content.findViewById(R.id.native_ad_warning));

        view.setCallToActionView((Button) content.findViewById(R.id.native_ad_cta));

        final TextView price = content.findViewById(R.id.native_ad_price);

        if (price != null) {
            view.setPriceView(price);
        }

        // Binding comes after every view is registered, so the SDK can fill each one.
        ad.bindAppInstallAd(view);

        return view;

    }

    private View createContentView(Context context, View layout, NativeContentAd ad)
            throws NativeAdException {

        // У контентной рекламы нет кнопки действия, рейтинга и цены, поэтому они скрываются

        final View content = layout.findViewById(R.id.native_ad_content_main);
        // Unlike in createAppInstallView, the call-to-action view must exist in every layout here,
        // while rating and price are optional.
        content.findViewById(R.id.native_ad_cta).setVisibility(View.GONE);

        final RatingBar rating = (AdRatingBar) content.findViewById(R.id.native_ad_rating);

        if (rating != null) {
            rating.setVisibility(View.GONE);
        }

        final TextView price = content.findViewById(R.id.native_ad_price);

        if (price != null) {
            price.setVisibility(View.GONE);
        }

        final NativeContentAdView view = new NativeContentAdView(context);
        view.addView(layout);

        view.setAgeView((TextView) content.findViewById(R.id.native_ad_age));
        view.setBodyView((TextView) content.findViewById(R.id.native_ad_body));
        // A content ad's image is shown in the view used as the icon in the app-install layout.
        view.setImageView((ImageView) content.findViewById(R.id.native_ad_icon));
        view.setSponsoredView((TextView) content.findViewById(R.id.native_ad_mark));
        view.setTitleView((TextView) content.findViewById(R.id.native_ad_title));
        view.setWarningView((TextView) content.findViewById(R.id.native_ad_warning));
        view.setDomainView((TextView) content.findViewById(R.id.native_ad_domain));

        ad.bindContentAd(view);
        return view;

    }

}
