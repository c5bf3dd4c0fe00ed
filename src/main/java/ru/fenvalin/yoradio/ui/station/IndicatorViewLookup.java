/*
 * Function0 that finds one child of a StationViewHolder's root on demand, for LazyKt.lazy: index 0
 * yields nowPlayingMark, index 1 yields iv_select_indicator. Any other index makes invoke throw
 * NullPointerException, and a holder of another class fails the cast.
 */
package ru.fenvalin.yoradio.ui.station;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ru.fenvalin.yoradio.R;

public final class IndicatorViewLookup extends Lambda<View> implements Function0<View> {
    public final Object holder;
    public final int index;

    public IndicatorViewLookup(int index, Object holder) {
        super(0);
        this.index = index;
        this.holder = holder;
    }

    @Override
    public final View invoke() {
        int i = this.index;
        if (i == 0) {
            return StationViewHolder.getRootView((StationViewHolder) this.holder).findViewById(R.id.nowPlayingMark);
        }
        if (i != 1) {
            throw null;
        }
        return StationViewHolder.getRootView((StationViewHolder) this.holder).findViewById(R.id.iv_select_indicator);
    }
}
