/*
 * Click action for a station cell: it toggles the cell in the adapter's MultiSelector and reports
 * the station, together with tapSelection's result, to the tap callback.
 */
package ru.fenvalin.yoradio.ui.adapters;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.ui.station.StationViewHolder;

final class TapSelectionAction extends Lambda<Unit> implements Function0<Unit> {
   final StationViewHolder holder;
   final OwnStationRealm station;
   final RadioGridAdapter adapter;

   @Override
   public Unit invoke() {
      Function2<OwnStationRealm, Boolean, Unit> tapCallback = this.adapter.getTapCallback();
      if (tapCallback != null) {
         // tapSelection is called only when a callback exists, so with no tap callback a click
         // leaves the selector untouched.
         tapCallback.invoke(this.station, RadioGridAdapter.getSelector(this.adapter).tapSelection(this.holder));
      }

      return Unit.INSTANCE;
   }

   TapSelectionAction(StationViewHolder holder, OwnStationRealm station, RadioGridAdapter adapter, StationViewHolder receiver) {
      super(0);
      this.holder = holder;
      this.station = station;
      this.adapter = adapter;
   }
}
