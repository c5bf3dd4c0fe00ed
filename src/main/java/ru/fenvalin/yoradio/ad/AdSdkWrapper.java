package ru.fenvalin.yoradio.ad;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import ru.fenvalin.yoradio.db.model.UserInfo;

/**
 * Обертка для работы с несколькими сторонними поставщиками с нативной рекламой
 * Интерфейс SDK.
 */

public interface AdSdkWrapper {

    /**
     * Инициализировать SDK.
     *
     * @param activity текущий Активити
     * @param debug    флаг, передаваемый в SDK при инициализации
     * @return текущий механизм SDK
     */
    AdSdkWrapper initialize(@NonNull Activity activity, boolean debug);

    /**
     * Загрузить рекламу
     *
     * @param activity текущий Активити
     */
    void loadNativeAd(@NonNull Activity activity);

    /**
     * Получить рекламный контент
     *
     * @param context     контекст
     * @param container   контейнер
     * @param contentType тип контента
     * @param keyPosition ключ позиции
     * @return рекламный контент
     */
    @Nullable
    View getNativeAdView(@NonNull Context context, @Nullable ViewGroup container, @NonNull NativeAdViewType contentType, @NonNull String keyPosition);

    /**
     * Очистить объявления, закреплённые за ключами позиций
     *
     * @return текущий механизм SDK
     */
    AdSdkWrapper clearCertainNativeAds();

    /**
     * Очистить кэш объявлений
     *
     * @return текущий механизм SDK
     */
    AdSdkWrapper clearCacheNativeAds();

    /**
     * Проверить позицию ключа
     *
     * @param keyPosition ключ позиции
     * @return true - позиция существует
     */
    boolean containsCertainKey(@NonNull String keyPosition);

    /**
     * Кол-во кэшированный рекламы
     *
     * @return кол-во кэшированный объявлений
     */
    int getCacheNativeAdsCount();

    /**
     * Обновить данные о пользователе.
     *
     * @param context  контекст
     * @param userInfo данные
     */
    void setUserInfo(@NonNull Context context, @NonNull UserInfo userInfo);

    /**
     * Установить слушатель обновления рекламы
     *
     * @param loadListener слушатель
     * @return текущий механизм SDK
     */
    AdSdkWrapper setOnLoadListener(OnLoadListener loadListener);

    /**
     * AdManager answers every callback by trying another load while the cache is below its limit
     * and failures are below the cap.
     */
    interface OnLoadListener {
        /**
         * This resets the manager's failure streak for this SDK and notifies its listener so that
         * lists rebind.
         */
        void onAdLoad();

        /**
         * Each call counts one failure. After nine in a row, the manager stops loading from this
         * SDK until it is initialized again.
         */
        void onAdFail();
    }
}
