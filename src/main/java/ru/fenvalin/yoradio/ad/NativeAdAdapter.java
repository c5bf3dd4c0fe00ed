/*
 * Wraps another RecyclerView adapter and mixes ad items in among its rows, converting each
 * position between the combined list and the wrapped one. The first ad comes after adInterval rows
 * of columns items, then one more after every spacing items, up to maxAds and within the count
 * from countAds. Ad positions use view type 100 and get their views from the AdManager, keyed by
 * this instance's random id and the ad's index. All other positions go to the wrapped adapter.
 */
package ru.fenvalin.yoradio.ad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.UUID;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.ui.ViewMode;
import ru.fenvalin.yoradio.widget.seekbarpreference.ItemAutoFitRecyclerView;

public class NativeAdAdapter<TAdapter extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NativeAdsAdapterUpdate {

    /**
     * Random id for this instance, used as the ad key prefix so two adapters sharing one manager
     * never ask for the same key.
     */
    private final String instanceId;

    private int maxAds;
    private int adInterval;
    private int columns;
    private int spacing;

    private ViewMode layoutMode;
    private ItemAutoFitRecyclerView recyclerView;

    private TAdapter adapter;

    private AdManager adManager;

    private final AdManager.AdListener adListener = new AdManager.AdListener() {
        @Override
        public void onAdsChanged() {
            reloadAds();
        }
    };

    public NativeAdAdapter(TAdapter adapter, AdManager manager) {
        this.adapter = adapter;
        adManager = manager;
        this.instanceId = UUID.randomUUID().toString();
        // Defaults: one column, at most 99 ads, the first ad after 3 rows, and an ad after every
        // 10 items.
        columns = 1;
        maxAds = 99;
        adInterval = 3;
        spacing = 10;

        this.adManager = manager;
        if (adManager != null) {
            adManager.setListener(adListener);
        }
    }

    // Определяем сколько объявлений должно быть в списке
    private int countAds() {
        // Counts wrapped items, not ads. Example with defaults: 2 items gives 0 ads, 3 to 12 items
        // give 1, and 30 items give 1 + 27 / 10 = 3. The result is capped at maxAds.
        int adCount = adapter.getItemCount();

        int result = 0;

        if (adCount < (adInterval * columns) || adCount >= (adInterval * columns) + spacing) {
            if (adCount >= (adInterval * columns) + spacing) {
                // With defaults, 13 items give 1 + (13 - 3) / 10 = 2 ads, the point where a second
                // ad first appears.
                result = 1 + ((adCount - adInterval * columns) / spacing);
            }
        } else {
            result = 1;
        }
        result = Math.min(result, maxAds);

        return result;

    }

    // Определяем настоящую позицию элемента в адаптере
    private int toAdapterPosition(int position) {
        int result;

        int ac = countAds();
        // idx counts the ad slots at or before the position. Taking floor on a float keeps
        // positions before the first ad at idx 0; integer division would turn -3 / 11 into 0 and
        // give idx 1. With defaults, position 15 gives floor(12 / 11) + 1 = 2, so it maps to item
        // 13.
        int idx = (int) Math.floor((float) (position - (adInterval * columns)) / (spacing + 1)) + 1;
        // Subtracts at most countAds slots, so rows after the last ad shift only by the number of
        // ads actually shown.
        result = Math.max(0, position - Math.min(idx < 0 ? 0 : idx, ac));

        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 100 - тип элемента с рекламой
        if (viewType == 100) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_ad, parent, false);
            return new NativeAdViewHolder(v);
        }
        // Every other view type goes to the wrapped adapter, whose own types must not equal 100 or
        // its rows would be taken for ads.
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 100) {

            if (adManager != null && holder instanceof NativeAdViewHolder) {
                // Находим рекламу под указанную позицию
                int pos = position / spacing;
                // The key index is position / spacing; with defaults, the ads at 3, 14 and 25 use
                // keys 0, 1 and 2. No container is passed.
                View adView = adManager
                        .getAdView(null,
                                layoutMode != null && layoutMode.equals(ViewMode.GRID)
                                        ? AdPlacement.GRID
                                        : AdPlacement.LIST,
                                instanceId + "-" + pos);
                if (adView != null) {
                    ((NativeAdViewHolder)holder).setAdView(adView);

                    // Корректируем размеры иконки
                    View adIconView = ((NativeAdViewHolder) holder).container
                            .findViewById(R.id.native_ad_icon);
                    // In grid mode the icon is given the measured cell size. This is skipped while
                    // the recycler view is unset or not yet measured.
                    if (ViewMode.GRID.equals(layoutMode)
                            && adIconView != null
                            && recyclerView != null) {
                        int h = recyclerView.getItemHeight();
                        int w = recyclerView.getItemWidth();
                        if (h > 0 && w > 0) {
                            ViewGroup.LayoutParams params = adIconView.getLayoutParams();
                            params.width = w;
                            params.height = h;
                            adIconView.setLayoutParams(params);
                        }
                    }

                }
            }

        } else {
            int pos = toAdapterPosition(position);
            adapter.onBindViewHolder(holder, pos);
        }

    }

    @Override
    public int getItemViewType(int position) {

        int res = 0;

        // A position is an ad slot when its offset past adInterval*columns is a multiple of
        // spacing + 1. Java's remainder keeps the negative offsets non-zero, so with defaults
        // positions 0 to 2 are never ads and the slots are 3, 14, 25 and so on.
        boolean p = ((position - (adInterval * columns)) % (spacing + 1) == 0);
        boolean n = false;
        if (p) {
            int pos = (position - (adInterval * columns)) / (spacing + 1);
            // The slot index must also be below maxAds, so disableAds removes every slot.
            n = pos >= 0 && pos < maxAds;
        }

        if (p && n) {
            // Если на данной позиции должно быть объявление
            res = 100;
        } else {
            int pos2 = toAdapterPosition(position);
            res =  adapter.getItemViewType(pos2);
        }

        return res;
    }

    public void disableAds() {
        // Only sets the limit; the list is not redrawn until reloadAds or another change notifies
        // it.
        maxAds = 0;
    }

    public void reloadAds() {

        notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        int result;
        if (adapter.getItemCount() >= 1) {
            result = countAds() + adapter.getItemCount();
        } else {
            result = 0;
        }
        return result;
    }

    @Override
    public boolean isAdPosition(int position) {
        return getItemViewType(position) == 100;
    }

    @Override
    public void onColumnsChanged(int oldSpanCount, int newSpanCount) {
        // Keeps the spacing per column constant, using the stored column count rather than
        // oldSpanCount. Going from 1 to 3 columns, spacing becomes 30 and the first ad moves to
        // position 9.
        int sc = spacing / columns;
        columns = newSpanCount;
        spacing = sc * columns;
        reloadAds();
    }

    public void setLayoutMode(ViewMode mode) {
        layoutMode = mode;
        reloadAds();
    }

    public void setRecyclerView(ItemAutoFitRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup container;

        public NativeAdViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.native_ad_container);
        }

        /**
         * Removes earlier children first, so a recycled holder shows only the new ad; without a
         * container, nothing is shown.
         */
        public NativeAdViewHolder setAdView(View adView) {
            if (container != null) {
                if (container != null && container.getChildCount() != 0) {
                    container.removeAllViews();
                }
                container.addView(adView);
            }

            return this;
        }

    }
}
