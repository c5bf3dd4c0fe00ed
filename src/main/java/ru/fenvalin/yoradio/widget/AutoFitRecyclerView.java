/*
 * A RecyclerView with a grid whose column count comes from the measured width of an item layout,
 * so that ad items reported by a NativeAdsAdapterUpdate adapter fill a whole row. init reads
 * attributes and installs a GridLayoutManager whose SpanSizeLookup gives ad positions the full
 * spanCount and every other position 1. When autoFit is on, onMeasure recomputes spanCount,
 * reports any change through onColumnsChanged, and then pushes spanCount to the layout manager.
 * setAutoFit and setSpanCount change spanCount and notify the adapter, but the manager only
 * receives the new value on the next onMeasure. Ad spanning and column notifications work only
 * when the adapter is set through setAdAdapter.
 */
package ru.fenvalin.yoradio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.fenvalin.yoradio.AttrIds;
import ru.fenvalin.yoradio.ad.NativeAdsAdapterUpdate;
import ru.fenvalin.yoradio.widget.seekbarpreference.ItemAutoFitRecyclerView;

/**
 * Переопределение GridRecyclerView для поддержки адаптеров с AdView чтобы реализовать отображение
 * AdView на всю ширину, когда выбрана многоколонничная сетка
 * <p>
 * Количество колонок рассчитывается с использованием ширины макета элемента списка
 */
public class AutoFitRecyclerView extends RecyclerView implements ItemAutoFitRecyclerView {

    /**
     * Sentinel for "no item layout"; getSpanCount then always returns 1.
     */
    private static final int DEFAULT_ITEM_LAYOUT = -1;

    private int itemLayout = DEFAULT_ITEM_LAYOUT;
    private boolean autoFit = true;
    private GridLayoutManager gridLayoutManager;
    /**
     * Current column count, shared by the span lookup, onMeasure and the setters.
     */
    private int spanCount;
    private NativeAdsAdapterUpdate adapterUpdate;

    public AutoFitRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoFitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Расчитать количество колонок в сетке, на основании макета элемента и отображаемой области
     */
    private int getSpanCount() {
        // Example: a measured width of 1080 and an item width of 340 give 1080 / 340 = 3 columns;
        // before the view is measured its width is 0, and Math.max turns the resulting 0 into 1.
        int spanCount = 1;

        if (itemLayout != DEFAULT_ITEM_LAYOUT) {
            // The view is passed as parent with attachToRoot false, so the item's layout params
            // resolve without adding the item to this view.
            View view = LayoutInflater.from(getContext()).inflate(itemLayout, this, false);
            // An UNSPECIFIED spec lets the item report its natural width.
            final int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, widthSpec);
            final int columnWidth = view.getMeasuredWidth();
            spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
        }

        return spanCount;
    }

    private void init(Context context, AttributeSet attrs) {

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrIdsTwo);
            // When attributes are present, autoFit defaults to false; without attributes the field
            // keeps its initial true.
            itemLayout = a.getResourceId(1, DEFAULT_ITEM_LAYOUT);
            autoFit = a.getBoolean(0, false);
            a.recycle();
        }

        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        gridLayoutManager.setAutoMeasureEnabled(false);
        setLayoutManager(gridLayoutManager);

        // In the constructor the view is not yet measured, so this yields 1 and onMeasure later
        // replaces it.
        spanCount = getSpanCount();
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with spanCount 3, an ad position takes all 3 columns and a regular item
                // takes 1.
                return adapterUpdate != null && adapterUpdate.isAdPosition(position)
                        ? spanCount : 1;
            }
        });

    }

    /**
     * Получить высоту первого элемента, или 0, если элементов нет
     */
    @Override
    public int getItemHeight() {
        // Only the first laid-out child is read, so the value reflects the views currently
        // attached.
        return gridLayoutManager.getChildCount() > 0 ? gridLayoutManager.getChildAt(0).getHeight() : 0;
    }

    /**
     * Получить ширину первого элемента, или 0, если элементов нет
     */
    @Override
    public int getItemWidth() {
        return gridLayoutManager.getChildCount() > 0 ? gridLayoutManager.getChildAt(0).getWidth() : 0;
    }


    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // This runs after super.onMeasure so that getSpanCount sees the new measured width.
        if (autoFit) {
            final int oldSpanCount = spanCount;
            final int newSpanCount = getSpanCount();
            if (oldSpanCount != newSpanCount) {
                spanCount = newSpanCount;
                if (adapterUpdate != null) {
                    adapterUpdate.onColumnsChanged(oldSpanCount, newSpanCount);
                }
            }
        }

        // The count is applied on every measure pass, even with autoFit off, which is how values
        // from setSpanCount and setAutoFit reach the layout manager.
        gridLayoutManager.setSpanCount(spanCount);
    }

    /**
     * Установить адаптер и сохранить его специальный интерфейс
     *
     * @param adapter адаптер с поддержкой AdView
     */
    public <T extends Adapter & NativeAdsAdapterUpdate>
    void setAdAdapter(T adapter) {
        // A typed reference is kept so the span lookup and onColumnsChanged can reach the
        // adapter's ad interface.
        adapterUpdate = (NativeAdsAdapterUpdate) adapter;
        setAdapter(adapter);
    }

    /**
     * Устанавить признак автоматического определения количества колонок
     */
    public void setAutoFit(boolean autoFit) {
        // The count is recomputed whatever the new flag value is, because getSpanCount does not
        // read autoFit.
        this.autoFit = autoFit;
        final int oldSpanCount = spanCount;
        final int newSpanCount = getSpanCount();
        if (oldSpanCount != newSpanCount) {
            spanCount = newSpanCount;

            if (adapterUpdate != null) {
                adapterUpdate.onColumnsChanged(oldSpanCount, newSpanCount);
            }
        }
    }

    /**
     * Установить количество колонок в ручную.
     */
    public void setSpanCount(int spanCount) {
        // Nothing is recomputed here; while autoFit is on, the next onMeasure may overwrite this
        // value with the width-based count.
        final int oldSpanCount = this.spanCount;
        if (oldSpanCount != spanCount) {
            this.spanCount = spanCount;

            if (adapterUpdate != null) {
                adapterUpdate.onColumnsChanged(oldSpanCount, spanCount);
            }
        }
    }
}
