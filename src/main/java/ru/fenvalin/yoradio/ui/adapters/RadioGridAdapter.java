/*
 * Shows a grid of stations from a RealmResults list, marks the one whose id equals selectedId as
 * playing, and routes taps and long taps through a MultiSelector. Binding gives each
 * StationViewHolder a fresh TapSelectionAction and ToggleSelectionAction; these share the
 * adapter's selector and read its callbacks at the moment they run. setSelectedId moves the
 * playing mark by finding the old and new positions with a linear id scan and notifying just those
 * rows. selectAll marks positions in the selector without touching the items.
 */
package ru.fenvalin.yoradio.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.android.multiselector.MultiSelector;

import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.ui.station.StationViewHolder;

public final class RadioGridAdapter extends RecyclerView.Adapter {
   private RealmResults<OwnStationRealm> items;
   /**
    * Shared with every holder and, through getSelector, with both actions; its selectable mode
    * decides what selectAll and the taps do.
    */
   private final MultiSelector selector;
   /**
    * Id of the station shown as playing, or null for none.
    */
   private Long selectedId;
   private Function2<? super OwnStationRealm, ? super Boolean, Unit> tapCallback;
   private Function2<? super OwnStationRealm, ? super Boolean, Unit> longTapCallback;

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View vRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_radio_grid_item, parent, false);
      return new StationViewHolder(vRoot, this.selector);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      StationViewHolder stationHolder = (StationViewHolder) holder;
      RealmResults<OwnStationRealm> currentItems = this.items;
      // The holder is left unchanged when there are no items, or when the station at this position
      // is null or rejected by RealmObject.isValid.
      if (currentItems != null) {
         OwnStationRealm station = currentItems.get(position);
         if (station != null && RealmObject.isValid(station)) {
            // Handlers are replaced on each bind so a recycled holder reports the station it now
            // shows.
            stationHolder.setOnClickHandler(new TapSelectionAction(stationHolder, station, this, stationHolder));
            stationHolder.setOnLongClickHandler(new ToggleSelectionAction(stationHolder, station, this, stationHolder));
            stationHolder.bind(station);
            Long currentSelectedId = this.selectedId;
            long stationId = station.getId();
            // Compares by value, so a selected id equal to the station's id lights the indicator;
            // a null selectedId hides it on every row.
            stationHolder.setPlayingIndicatorVisible(currentSelectedId != null && currentSelectedId.longValue() == stationId);
         }
      }

   }

   public final Function2<OwnStationRealm, Boolean, Unit> getTapCallback() {
      return (Function2<OwnStationRealm, Boolean, Unit>) this.tapCallback;
   }

   public final Function2<OwnStationRealm, Boolean, Unit> getLongTapCallback() {
      return (Function2<OwnStationRealm, Boolean, Unit>) this.longTapCallback;
   }

   public final RealmResults<OwnStationRealm> selectAll(int positionCount) {
      // Returns null and selects nothing when the selector is not in selectable mode. Otherwise it
      // marks the shown list's positionCount positions (ads included) selected with id -1 and
      // returns the same items list.
      if (!this.selector.isSelectable()) {
         return null;
      } else {
         // For positionCount 3 the range is 0..2; for 0 it is 0..-1, which is empty, so nothing is
         // marked.
         IntIterator iterator = new IntRange(0, positionCount - 1).iterator();

         while (iterator.hasNext()) {
            int position = iterator.nextInt();
            this.selector.setSelected(position, -1L, true);
         }

         return this.items;
      }
   }

   // Returns the adapter position of the new id, or -1 if it is not in the list.
   public final int setSelectedId(Long newId) {
      // The old id is kept so its row can be redrawn without the playing mark.
      Long oldId = this.selectedId;
      this.selectedId = newId;
      int newPosition;
      if (newId != null) {
         long id = newId;
         RealmResults<OwnStationRealm> currentItems = this.items;
         Integer index;
         if (currentItems != null) {
            // Scans in list order and stops at the first station with this id; running off the end
            // yields -1.
            Iterator<OwnStationRealm> iterator = currentItems.iterator();
            int position = 0;

            while (true) {
               if (iterator.hasNext()) {
                  OwnStationRealm it = iterator.next();
                  if (it.getId() != id) {
                     ++position;
                     continue;
                  }
               } else {
                  position = -1;
               }

               index = position;
               break;
            }
         } else {
            index = null;
         }

         newPosition = index != null ? index : -1;
      } else {
         newPosition = -1;
      }

      int oldPosition;
      // Same scan as for the new id, done after selectedId has already been replaced.
      if (oldId != null) {
         long id = oldId;
         RealmResults<OwnStationRealm> currentItems = this.items;
         Integer index;
         if (currentItems != null) {
            Iterator<OwnStationRealm> iterator = currentItems.iterator();
            int position = 0;

            while (true) {
               if (iterator.hasNext()) {
                  OwnStationRealm it = iterator.next();
                  if (it.getId() != id) {
                     ++position;
                     continue;
                  }
               } else {
                  position = -1;
               }

               index = position;
               break;
            }
         } else {
            index = null;
         }

         oldPosition = index != null ? index : -1;
      } else {
         oldPosition = -1;
      }

      // Example: with ids 7, 9 and 12, an old id of 9 and a new id of 12 give positions 2 and 1,
      // so both rows are redrawn and 2 is returned. Setting the same id again gives equal
      // positions and no redraw.
      if (newPosition != oldPosition) {
         this.notifyItemChanged(newPosition);
         this.notifyItemChanged(oldPosition);
      }

      return newPosition;
   }

   @Override
   public int getItemCount() {
      RealmResults<OwnStationRealm> currentItems = this.items;
      return currentItems != null ? currentItems.size() : 0;
   }

   public RadioGridAdapter(RealmResults<OwnStationRealm> items, MultiSelector selector, Long selectedId, Function2<? super OwnStationRealm, ? super Boolean, Unit> tapCallback, Function2<? super OwnStationRealm, ? super Boolean, Unit> longTapCallback) {
      super();
      this.items = items;
      this.selector = selector;
      this.selectedId = selectedId;
      this.tapCallback = tapCallback;
      this.longTapCallback = longTapCallback;
      this.setHasStableIds(true);
   }

   /**
    * Static accessor so the tap and long-tap actions in this package can reach the private
    * selector.
    */
   public static final MultiSelector getSelector(RadioGridAdapter adapter) {
      return adapter.selector;
   }
}
