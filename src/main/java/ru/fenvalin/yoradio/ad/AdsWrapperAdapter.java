package ru.fenvalin.yoradio.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.UUID;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.ui.Appearance;
import ru.fenvalin.yoradio.widget.seekbarpreference.ItemAutoFitRecyclerView;

/**
 * Обёртка для рекламы в списке
 */
public class AdsWrapperAdapter<TAdapter extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements NativeAdsAdapterUpdate {
    /**
     * Базовый тип отображения рекламы
     */
    private static final int TYPE_NATIVE_ADS_VIEW = 100;

    /**
     * Отображение вставки рекламных объявлений между строк
     */
    private static final int DEFAULT_BETWEEN_ROW = 10;

    /**
     * Лимит рекламных объявлений по умолчанию
     */
    private static final int DEFAULT_LIMIT_ADS = 99;

    /**
     * Отображение после которого будут выводиться объявления
     */
    private static final int DEFAULT_OFFSET_ADS = 3;

    /**
     * Базовое кол-во колонок
     */
    private static final int DEFAULT_SPAN_COUNT = 1;

    /**
     * Оригинальный контент
     */
    @NonNull
    private TAdapter originalAdapter;

    /**
     * Менеджер рекламных объявлений
     */
    private AdManager adManager;

    /**
     * Слушатель изменения объявлений
     */
    private final AdManager.OnManagerChangeListener changeListener = new AdManager.OnManagerChangeListener() {

        @Override
        public void onUpdateAd() {
            // A new ad has loaded, so both adapters rebind and ad slots can pick it up.
            notifyDataSetChangedAll();
        }
    };

    /**
     * Ключ рекламы
     */
    private final String adBaseKey;

    /**
     * Кол-во колонок
     */
    private int spanCount;

    /**
     * Кол-во лимит рекламных объявлений
     */
    private int limitAds;

    /**
     * Текущий интерфейс
     */
    private Appearance appearance;

    /**
     * Вставка рекламных объявлений между строк
     */
    private int betweenAdsPosition;

    /**
     * Со смещением ячеек после которых будет отображена реклама
     */
    private int offsetAdsRow;

    /**
     * Список, по размеру ячеек которого подгоняется иконка рекламы
     */
    private ItemAutoFitRecyclerView recyclerView;

    /**
     * Базовый адаптер рекламных объявлений
     *
     * @param originalAdapter оригинальное отображение контента
     * @param adManager       менеджер рекламы
     */
    public AdsWrapperAdapter(@NonNull TAdapter originalAdapter, @Nullable AdManager adManager) {
        this.originalAdapter = originalAdapter;
        this.adManager = adManager;

        // A random base keeps position keys distinct between adapters sharing one AdManager, so
        // one list never receives another list's bound ads.
        this.adBaseKey = UUID.randomUUID().toString();

        // spanCount must be set before setBetweenAdsRow, which multiplies by it. The defaults put
        // the first ad after 3 items and then one after every 10 items.
        spanCount = DEFAULT_SPAN_COUNT;
        limitAds = DEFAULT_LIMIT_ADS;
        offsetAdsRow = DEFAULT_OFFSET_ADS;
        setBetweenAdsRow(DEFAULT_BETWEEN_ROW);

        setAdManager(adManager);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The value 100 must not be used as a view type by the wrapped adapter, or its rows would
        // be inflated as ad holders.
        if (viewType == TYPE_NATIVE_ADS_VIEW) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            View view = layoutInflater.inflate(R.layout.item_native_ad, parent, false);

            return new NativeAdsViewHolder(view);
        } else {
            return originalAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);

        if (itemViewType == TYPE_NATIVE_ADS_VIEW) {
            if (adManager != null) {
                if (holder instanceof NativeAdsViewHolder) {
                    // The key depends only on position, so rebinding the same slot asks the
                    // manager for the same bound ad.
                    int idxAds = getAdIndex(position);
                    String keyPosition = getAdKeyPosition(idxAds);

                    NativeAdViewType type = (appearance != null && appearance.equals(Appearance.GRID))
                            ? NativeAdViewType.GRID
                            : NativeAdViewType.LIST;

                    View adView = adManager.getNativeAdView(null, type, keyPosition);

                    if (adView != null) {
                        NativeAdsViewHolder adsViewHolder = (NativeAdsViewHolder) holder;
                        adsViewHolder.showNativeAd(adView);

                        // иконка рекламы
                        ImageView ivIcon = (ImageView) adsViewHolder.getContent().findViewById(R.id.native_ad_icon);

                        // В режиме сетки подгоняем размер иконки под размер ячейки
                        if (appearance != null && appearance.equals(Appearance.GRID) && ivIcon != null && recyclerView != null) {
                            int heightItemView = recyclerView.getItemHeight();
                            int widthItemView = recyclerView.getItemWidth();

                            // Item size is 0 until a cell has been measured, so the icon keeps its
                            // layout size until then.
                            if (heightItemView > 0 && widthItemView > 0) {
                                ViewGroup.LayoutParams layoutParams = ivIcon.getLayoutParams();
                                layoutParams.width = widthItemView;
                                layoutParams.height = heightItemView;

                                ivIcon.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
            }
        } else {
            // The content position skips the ad slots that come before it.
            position = getOriginalContentPosition(position);
            originalAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (canShowAdAtPosition(position)) {
            return TYPE_NATIVE_ADS_VIEW;
        } else {
            int itemPosition = getOriginalContentPosition(position);
            return originalAdapter.getItemViewType(itemPosition);
        }
    }

    @Override
    public int getItemCount() {
        // An empty content list shows no ads at all.
        if (originalAdapter.getItemCount() >= 1) {
            return originalAdapter.getItemCount() + getAdsCountToPublish();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isAdAtPosition(int position) {
        return getItemViewType(position) == TYPE_NATIVE_ADS_VIEW;
    }

    @Override
    public void updateSpanSize(int position, int spanSize) {
        // position is ignored; spanSize becomes the column count for the whole list.
        setSpanCount(spanSize);
        notifyDataSetChangedAll();
    }

    /**
     * Установить количество колонок
     *
     * @param spanCount кол-во колонок
     * @return текущий адаптер рекламных объявлений
     */
    public AdsWrapperAdapter setSpanCount(int spanCount) {
        // This keeps the gap in rows while the column count changes. With 10 rows, going from span
        // 1 to 3 gives 10 / 1 = 10 rows, so betweenAdsPosition becomes 30. Integer division drops
        // a remainder (7 items at span 3 gives 2 rows). spanCount must never be 0, because the
        // next call divides by it.
        int betweenRow = betweenAdsPosition / this.spanCount;
        this.spanCount = spanCount;

        // определяем смещение согласно строк
        setBetweenAdsRow(betweenRow);

        return this;
    }

    /**
     * Установить ограничение объявлений
     *
     * @param limitAds лимит
     * @return текущий адаптер рекламных объявлений
     */
    public AdsWrapperAdapter setLimitAds(int limitAds) {
        // This takes effect only on the next refresh; nothing is notified here.
        this.limitAds = limitAds;

        return this;
    }

    /**
     * Установить кол-во позиций между рекламными объявлениями
     *
     * @param position смещение
     * @return текущий адаптер рекламных объявлений
     */
    public AdsWrapperAdapter setBetweenAdsPosition(int position) {
        betweenAdsPosition = position;

        return this;
    }

    /**
     * Установить смещение между строк
     *
     * @param betweenAdsRow смещение между строк
     * @return текущий адаптер рекламных объявлений
     */
    public AdsWrapperAdapter setBetweenAdsRow(int betweenAdsRow) {
        // The gap is stored in items: 10 rows at 3 columns gives 30.
        betweenAdsPosition = betweenAdsRow * spanCount;

        return this;
    }

    /**
     * Установить смещение кол-во контента, после которого будут выводиться рекламные блоки
     *
     * @param offsetAdsRow смещение кол-во контента
     * @return текущий адаптер рекламных объявлений
     */
    public AdsWrapperAdapter setOffsetAdsRow(int offsetAdsRow) {
        this.offsetAdsRow = offsetAdsRow;

        return this;
    }

    /**
     * Установить текущий интерфейс списка
     *
     * @param appearance текущий интерфейс
     */
    public void setAppearance(@NonNull Appearance appearance) {
        this.appearance = appearance;

        notifyDataSetChangedAll();
    }

    /**
     * Установить список, по ячейкам которого подгоняется размер иконки рекламы
     *
     * @param recyclerView список
     */
    public void setItemRecyclerView(ItemAutoFitRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Обновить UI
     */
    public void notifyDataSetChangedAll() {
        notifyDataSetChanged();

        originalAdapter.notifyDataSetChanged();
    }

    /**
     * Отключить рекламы
     */
    public void disableAd() {
        // The list is not refreshed here; ads disappear on the next notifyDataSetChangedAll.
        limitAds = 0;
    }

    /**
     * Установить менеджер рекламы
     *
     * @param adManager менеджер рекламы
     */
    private void setAdManager(@Nullable AdManager adManager) {
        this.adManager = adManager;

        // The manager keeps one listener, so this replaces the listener of any other adapter using
        // the same manager.
        if (this.adManager != null)
            this.adManager.setOnManagerChangeListener(changeListener);
    }

    /**
     * Получить количество рекламных объявлений для списка
     *
     * @return количество объявлений
     */
    private int getAdsCountToPublish() {
        int itemCount = originalAdapter.getItemCount();
        int adsCount = 0;

        // контента хватает на несколько рекламных блоков
        if (itemCount >= betweenAdsPosition + offsetAdsRow * spanCount) {
            // With the defaults (span 1, offset 3, gap 10) the threshold is 13. So 25 items give 1
            // + (25 - 3) / 10 = 3 ads, 5 items give 1, and 2 items give 0. The result is always
            // capped by limitAds.
            adsCount = 1 + ((itemCount - offsetAdsRow * spanCount) / betweenAdsPosition);
        }
        // контента хватает только на один рекламный блок после смещения
        else if (itemCount >= offsetAdsRow * spanCount) {
            adsCount = 1;
        }

        return Math.min(adsCount, limitAds);
    }

    /**
     * Правило смещение рекламных объявлений
     *
     * @param position позиция рекламного сообщения
     * @return позиция для контента
     */
    private int getOriginalContentPosition(int position) {
        int adsToDisplay = getAdsCountToPublish();

        // This counts the ad slots at or before position. The float cast and floor make positions
        // before the offset give a negative count: with the defaults, position 0 gives floor(-3 /
        // 11) + 1 = 0, where integer division would give 1. Position 14 gives 2, so its content
        // index is 12.
        int defaultAds = (int) Math.floor((float) (position - (offsetAdsRow * spanCount)) / (betweenAdsPosition + 1)) + 1;

        // Отрицательное значение означает, что позиция находится до первой рекламы
        return position - Math.min(defaultAds < 0 ? 0 : defaultAds, adsToDisplay);
    }

    /**
     * Можно отобразить объявление
     *
     * @param position кэш позиция
     * @return true - можно отобразить рекламу
     */
    private boolean canShowAdAtPosition(int position) {
        return isAdPosition(position) && isAdAvailable(position);
    }

    /**
     * Является позиция рекламной
     *
     * @param position позиция
     * @return true если позиция для рекламы
     */
    private boolean isAdPosition(int position) {
        // The first ad comes after offsetAdsRow * spanCount items, then one every
        // betweenAdsPosition + 1 slots, since the ad takes a slot itself. The defaults give
        // positions 3, 14 and 25.
        return (position - (offsetAdsRow * spanCount)) % (betweenAdsPosition + 1) == 0;
    }

    /**
     * Доступно ли объявление
     *
     * @param position кэш позиция
     * @return true - доступно объявления
     */
    private boolean isAdAvailable(int position) {
        int idxPosition = getAdIndex(position);

        // limitAds is compared against this index, so a limit of 0 hides every ad.
        return (idxPosition >= 0 && idxPosition < limitAds);
    }

    /**
     * Получить индекс текущей позиции
     *
     * @param position позиция
     * @return индекс позиции
     */
    private int getAdIndex(int position) {
        // With the defaults, ad positions 3, 14 and 25 map to indexes 0, 1 and 2.
        return ((position - (offsetAdsRow * spanCount)) / (betweenAdsPosition + 1));
    }

    /**
     * Получить ключ для рекламных объявлений
     *
     * @param adIndex индекс текущей позции
     * @return ключ позиции для рекламных объявлений
     */
    @NonNull
    private String getAdKeyPosition(int adIndex) {
        // The key has the form adBaseKey, then "-", then the index.
        return new StringBuilder()
                .append(adBaseKey)
                .append("-")
                .append(adIndex)
                .toString();
    }

    /**
     * ViewHolder для рекламных объявлений
     */
    static class NativeAdsViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup container;

        public NativeAdsViewHolder(View itemView) {
            super(itemView);

            // This is null if the layout has no such container, and then showNativeAd does
            // nothing.
            container = (ViewGroup) itemView.findViewById(R.id.native_ad_container);
        }

        /**
         * Отобразить рекламное объявление
         *
         * @param nativeAdView рекламный контент
         * @return this
         */
        public NativeAdsViewHolder showNativeAd(@NonNull View nativeAdView) {
            if (container != null) {
                // Holders are recycled, so the previous ad is removed before the new one is added.
                clearContent();
                container.addView(nativeAdView);
            }

            return this;
        }

        /**
         * Очистить вид вложенной рекламы
         *
         * @return this
         */
        public NativeAdsViewHolder clearContent() {
            if (container != null && container.getChildCount() != 0) {
                container.removeAllViews();
            }

            return this;
        }

        /**
         * Получить рекламный контент
         *
         * @return рекламный контент
         */
        @Nullable
        public ViewGroup getContent() {
            if (container != null)
                return container;
            else
                return null;
        }
    }
}
