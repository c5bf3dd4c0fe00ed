/*
 * Shows Appodeal native ads through the AdSdkWrapper interface. initialize configures the SDK
 * once, and loadNativeAd asks Appodeal for a batch of native ads. The batch arrives asynchronously
 * in nativeCallbacks, which appends it to a FIFO cache and notifies the OnLoadListener.
 * getNativeAdView binds a caller's string id to the next cached ad the first time it sees that id,
 * so the same ad comes back for that id later. It then inflates the layout for the requested view
 * type and fills it. Calls must come in order: initialize, then loadNativeAd, then getNativeAdView
 * once the listener reports a load.
 */
package ru.fenvalin.yoradio.ad;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeAdView;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.UserSettings;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.db.model.UserInfo;
import ru.fenvalin.yoradio.util.GlideApp;
import ru.fenvalin.yoradio.util.SocialNetworkParser;

import timber.log.Timber;

/**
 * Класс для работы с различными SDK, которые отображают рекламу посредством нативных объявлений.</br>
 * В данном классе реализация для Appodeal
 */

class AppodealAdSdkWrapper implements AdSdkWrapper {

    // Отключаемые рекламные сети.
    private static final String[] DISABLED_NETWORKS = new String[]{
            "adcolony",
            "chartboost",
            "facebook",
            "flurry",
            "tapjoy",
            "unity_ads",
            "vungle",
            "yandex",
    };

    /**
     * слушатель обновления данных об объявлении
     */
    private OnLoadListener loadListener;

    /**
     * слушатель событий нативных объявлений Appodeal
     */
    private final NativeCallbacks nativeCallbacks = new NativeCallbacks() {
        // Requests three ads from the SDK and appends them to the end of the cache. The listener
        // is told only when the batch is non-empty. An empty or null batch is only logged, so the
        // listener gets neither onAdLoad nor onAdFail.
        @Override
        public void onNativeLoaded() {
            Timber.d("Нативная реклама загружена.");
            List<NativeAd> ads = Appodeal.getNativeAds(3);
            if (ads != null && !ads.isEmpty()) {
                cacheNativeAds.addAll(ads);
                if (loadListener != null) {
                    loadListener.onAdLoad();
                }
            } else {
                Timber.w("Отсутствуют данные загруженной нативной рекламы.");
            }
        }

        @Override
        public void onNativeExpired() {
        }

        // A failed load is forwarded to onAdFail only when a listener is set; the cache is left as
        // it was.
        @Override
        public void onNativeFailedToLoad() {
            Timber.w("Нативная реклама не загружена, ошибка.");
            if (loadListener != null) {
                loadListener.onAdFail();
            }
        }

        @Override
        public void onNativeShown(NativeAd ad) {

        }

        @Override
        public void onNativeClicked(NativeAd ad) {

        }
    };
    /**
     * флаг инициализации Appodeal SDK
     */
    private boolean isInitialize = false;

    /**
     * кэш нативных объявлений
     */
    private final List<NativeAd> cacheNativeAds = new ArrayList<>();
    /**
     * карта для связи определенных представлений с нативными объявлениями, то есть с этим представлением всегда будет связана эта реклама
     */
    private final Map<String, NativeAd> certainNativeAds = new HashMap<>();

    /**
     * Guarded by isInitialize, so repeated calls skip all setup and just return this. Networks are
     * disabled and the callbacks are set before Appodeal.initialize. Native auto-caching is
     * switched off here, but isAutoCache is still passed on to initialize.
     */
    @Override
    public AdSdkWrapper initialize(@NonNull Activity activity, boolean isAutoCache) {
        if (!isInitialize) {
            for (String network : DISABLED_NETWORKS) {
                Appodeal.disableNetwork(activity, network);
            }
            Appodeal.setTesting(false); // отображение тестовых объявлений Appodeal
            Appodeal.setAutoCacheNativeIcons(true);
            Appodeal.setAutoCacheNativeMedia(false);
            Appodeal.setAutoCache(Appodeal.NATIVE, false); // мы загружаем рекламу сами
            // Registered before initialize and before any cache request, so the results of
            // loadNativeAd arrive in nativeCallbacks.
            Appodeal.setNativeCallbacks(nativeCallbacks);
            Appodeal.initialize(activity, activity.getString(R.string.appodeal_key), Appodeal.NATIVE, isAutoCache);
            // This is the only place the flag is set, and nothing in this class resets it.
            isInitialize = true;
            Timber.d("Инициализация...");
        }
        return this;
    }

    @Override
    public void loadNativeAd(@NonNull Activity activity) {
        // Nothing is returned here; the loaded ads arrive later through onNativeLoaded or
        // onNativeFailedToLoad.
        if (isInitialize) {
            Appodeal.cache(activity, Appodeal.NATIVE);
            Timber.d("Загрузка нативной рекламы...");
        } else {
            Timber.w("Загрузка нативной рекламы невозможна, Appodeal не инициализирован.");
        }
    }

    @Nullable
    @Override
    public View getNativeAdView(@NonNull Context context, @Nullable ViewGroup parent, @NonNull NativeAdViewType viewType, @NonNull String id) {
        // Null means the id has no bound ad and the cache is empty; in that case no layout is
        // inflated and the method returns null.
        NativeAd nativeAd = getNativeAdAtIndex(id);
        if (nativeAd != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            NativeAdView nativeAdView;
            // Each layout root is cast to NativeAdView, so every layout used here must have that
            // class at its root. For example, PLAYER_PORTRAIT uses the square player layout.
            switch (viewType) {
                case LIST:
                    nativeAdView = (NativeAdView) inflater.inflate(R.layout.ad_list, parent, false);
                    break;
                case GRID:
                    nativeAdView = (NativeAdView) inflater.inflate(R.layout.ad_grid, parent, false);
                    break;
                case PLAYER_PORTRAIT:
                    nativeAdView = (NativeAdView) inflater.inflate(R.layout.ad_player_square, parent, false);
                    break;
                case PLAYER_LANDSCAPE:
                    nativeAdView = (NativeAdView) inflater.inflate(R.layout.ad_player_landscape, parent, false);
                    break;
                default:
                    Timber.w("Не обработанный тип представления: %s", viewType.name());
                    // будет использоваться стандартный шаблон
                    nativeAdView = (NativeAdView) inflater.inflate(R.layout.ad_list, parent, false);
                    break;
            }
            return bindView(context, nativeAdView, nativeAd);
        }
        return null;
    }

    @Override
    public int getCacheNativeAdsCount() {
        // Counts only ads not yet bound to an id; an ad moves out of this count once
        // getNativeAdAtIndex binds it.
        return cacheNativeAds.size();
    }

    @Override
    public AdSdkWrapper clearCertainNativeAds() {
        // Bound ads are discarded, not returned to the cache, so the next request for the same id
        // takes a fresh ad from the cache.
        certainNativeAds.clear();
        return this;
    }

    @Override
    public AdSdkWrapper clearCacheNativeAds() {
        // Existing bindings survive this, so ids that are already bound still get their views.
        cacheNativeAds.clear();
        return this;
    }

    @Override
    public boolean containsCertainKey(@NonNull String key) {
        return certainNativeAds.containsKey(key);
    }

    @Override
    public void setUserInfo(@NonNull Context context, @NonNull UserInfo info) {
        // в Appodeal передаем пол пользователя
        Timber.d("Передача интересов пользователя.");
        UserSettings userSettings = Appodeal.getUserSettings(context);
        // The parser may return null, for example for an unrecognised value; the gender setting is
        // then left unchanged.
        UserSettings.Gender gender = SocialNetworkParser.appodealSexParser(info.getSex());
        if (gender != null) userSettings.setGender(gender);
    }

    @Override
    public AdSdkWrapper setOnLoadListener(OnLoadListener listener) {
        // Null is accepted, because both callbacks check the listener before calling it.
        this.loadListener = listener;
        return this;
    }

    /**
     * получить нативное объявление, связанное с заданным ключом; если связи еще нет,
     * она создается со следующим элементом кэша.
     *
     * @return нативная реклама
     */
    @Nullable
    private NativeAd getNativeAdAtIndex(@NonNull String id) {
        // Example: with cache [A, B], the first call for "x" removes A and binds it, leaving [B].
        // A second call for "x" returns A and leaves the cache alone, and a call for "y" gets B.
        NativeAd nativeAd = certainNativeAds.get(id);
        if (nativeAd == null) { // если ассоциация пока еще не создана, создаем ее с первым элементом кэша
            if (!cacheNativeAds.isEmpty()) {
                nativeAd = cacheNativeAds.remove(0);
                // Each recursive call has already removed one element, so null entries are skipped
                // and the recursion stops once the cache is empty.
                if (nativeAd == null) {
                    Timber.w("Очередной элемент кеша = null.");
                    // если элемент кэша пуст - пробуем получить следующий
                    return getNativeAdAtIndex(id);
                } else {
                    certainNativeAds.put(id, nativeAd); // устанавливаем новую ассоциацию элемента кэша и определенного представления
                }
            }
            else {
                Timber.w("Невозможно создать представление. Кэш пуст.");
            }
        }
        // This is null only when there was no binding and the cache was empty.
        return nativeAd;
    }

    /**
     * формирование отображения нативного объявления
     *
     * @return представление данного объявления
     */
    @NonNull
    private View bindView(@NonNull Context context, @NonNull NativeAdView nativeAdView,
                          @NonNull NativeAd nativeAd) {
        //=======================================
        // УКАЗЫВАЕМ НА ВЬЮХИ, В КОТОРЫЕ БУДУТ ТОЧНО ЗАГРУЖЕНЫ ДАННЫЕ ИЗ ОДНОЙ ЗАЯВКИ
        //=======================================
        TextView titleView = nativeAdView.findViewById(R.id.native_ad_title);
        titleView.setText(nativeAd.getTitle());
        nativeAdView.setTitleView(titleView);
        //=======================================
        TextView descriptionView = nativeAdView.findViewById(R.id.native_ad_body);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setText(nativeAd.getDescription());
        nativeAdView.setDescriptionView(descriptionView);
        //=======================================
        RatingBar ratingBar = nativeAdView.findViewById(R.id.native_ad_rating);
        // Only some layouts contain a rating bar; setRatingView is called even when it is null.
        if (ratingBar != null) {
            //скрываем рейтинг, если он не задан
            if (nativeAd.getRating() == 0) {
                ratingBar.setVisibility(View.INVISIBLE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(nativeAd.getRating());
                ratingBar.setIsIndicator(true);
                ratingBar.setStepSize(0.1f);
            }
        }
        nativeAdView.setRatingView(ratingBar);
        //=======================================
        Button callToActionView = nativeAdView.findViewById(R.id.native_ad_cta);
        callToActionView.setText(nativeAd.getCallToAction());
        nativeAdView.setCallToActionView(callToActionView);
        //=======================================
        if (!TextUtils.isEmpty(nativeAd.getIconUrl())) {
            ImageView iconView = nativeAdView.findViewById(R.id.native_ad_icon);
            GlideApp.with(context.getApplicationContext())
                    .load(nativeAd.getIconUrl())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(iconView);
        }
        //=======================================
        View providerView = nativeAd.getProviderView(context);
        // The same ad is reused for an id, so its provider view may still be attached to an
        // earlier ad view. Android will not add a view that already has a parent, so it is
        // detached first; the cast assumes that parent is a FrameLayout.
        if (providerView != null) {
            ViewParent providerViewParent = providerView.getParent();
            if (providerViewParent != null) {
                FrameLayout viewGroup = (FrameLayout) providerViewParent;
                viewGroup.removeView(providerView);
            }
            FrameLayout providerViewContent = nativeAdView.findViewById(R.id.native_ad_provider);
            providerViewContent.addView(providerView);
        }
        //=======================================
        // Register the ViewGroup for the nativeAd View and the CTA view, to automatically track
        // impressions and clicks
        nativeAdView.registerView(nativeAd);
        //=======================================
        nativeAdView.setVisibility(View.VISIBLE);
        //=======================================
        // вьюхи, которые мы не хотим показывать
        View domain = nativeAdView.findViewById(R.id.native_ad_domain);
        // The domain, age and warning views are used without null checks, so every layout must
        // contain them. The price view is optional.
        domain.setVisibility(View.GONE);
        //
        View age = nativeAdView.findViewById(R.id.native_ad_age);
        age.setVisibility(View.GONE);
        //
        View waring = nativeAdView.findViewById(R.id.native_ad_warning);
        waring.setVisibility(View.GONE);
        //
        TextView price = nativeAdView.findViewById(R.id.native_ad_price);
        if (price != null) price.setVisibility(View.GONE);
        //=======================================
        return nativeAdView;
    }

}
