/*
 * Long-click action for a station cell: it asks the MultiSelector to toggle the cell, then hands
 * the station and that result to the long-tap callback.
 */
package ru.fenvalin.yoradio.ui.adapters;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.ui.station.StationViewHolder;

final class ToggleSelectionAction extends Lambda<Unit> implements Function0<Unit> {
   final StationViewHolder holder;
   final OwnStationRealm station;
   final RadioGridAdapter adapter;

   @Override
   public Unit invoke() {
      // Runs before the callback and regardless of it, unlike the plain tap action.
      boolean isSelected = RadioGridAdapter.getSelector(this.adapter).tapSelection(this.holder);
      Function2<OwnStationRealm, Boolean, Unit> longTapCallback = this.adapter.getLongTapCallback();
      if (longTapCallback != null) {
         longTapCallback.invoke(this.station, isSelected);
      }

      // When the first call returned false, the selector is asked again after the callback has
      // run, so it sees any mode the callback switched on.
      if (!isSelected) {
         RadioGridAdapter.getSelector(this.adapter).tapSelection(this.holder);
      }

      return Unit.INSTANCE;
   }

   ToggleSelectionAction(StationViewHolder holder, OwnStationRealm station, RadioGridAdapter adapter, StationViewHolder receiver) {
      super(0);
      this.holder = holder;
      this.station = station;
      this.adapter = adapter;
   }
}
