/*
 * Shows the stream quality choices of one station, one row per Priority value, and reports the
 * picked Priority. Rows exist only while a station is set and RealmObject.isValid accepts it;
 * setStation swaps the station and asks RecyclerView to rebind everything. Binding pairs each
 * position with the Priority of the same ordinal, attaches a QualityClickAction for it, and fills
 * icon, title, description and enabled state from the matching station stream. The holder's root
 * click listener, set once, forwards to the latest action, which reads the adapter's callback at
 * tap time.
 */
package ru.fenvalin.yoradio.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.RealmObject;

import java.util.NoSuchElementException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.auth.Priority;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;

public final class QualityAdapter extends RecyclerView.Adapter {
   /**
    * Station whose streams decide which rows are usable; null means no rows.
    */
   private OwnStationRealm station;
   /**
    * Receives the chosen Priority; null drops taps.
    */
   private Function1<? super Priority, Unit> callback;

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View vRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stream_quality, parent, false);
      return new QualityViewHolder(vRoot);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      QualityViewHolder viewHolder = (QualityViewHolder) holder;
      // Position 0 binds the first declared Priority, position 1 the second, and so on.
      // getItemCount is either 0 or values().length, so a bound position always matches.
      for (Priority quality : Priority.values()) {
         if (quality.ordinal() == position) {
            viewHolder.setClickListener(new QualityClickAction(this, quality));
            viewHolder.bind(quality, this.station);
            return;
         }
      }
      throw new NoSuchElementException("Array contains no element matching the predicate.");
   }

   public final Function1<Priority, Unit> getCallback() {
      return (Function1<Priority, Unit>) this.callback;
   }

   public final void setCallback(Function1<? super Priority, Unit> callback) {
      this.callback = callback;
   }

   @Override
   public int getItemCount() {
      OwnStationRealm currentStation = this.station;
      Integer count;
      // With no station, or a station that RealmObject.isValid rejects, the list is empty. Otherwise there is one
      // row per Priority value.
      if (currentStation != null && RealmObject.isValid(currentStation)) {
         count = Priority.values().length;
      } else {
         count = null;
      }

      return count != null ? count : 0;
   }

   public final void setStation(OwnStationRealm station) {
      this.station = station;
      // Needed because getItemCount and every row's enabled state depend on the station; without
      // it the list would keep showing the old station's rows.
      this.notifyDataSetChanged();
   }

   // Bits of mask select which arguments fall back to null.
   public QualityAdapter(OwnStationRealm station, Function1<? super Priority, Unit> callback, int mask) {
      if ((mask & 1) != 0) {
         station = null;
      }

      if ((mask & 2) != 0) {
         callback = null;
      }

      this.station = station;
      this.callback = callback;
   }

   public QualityAdapter() {
      // Mask 3 has bits 1 and 2 set, so both station and callback start as null and the list stays
      // empty until setStation is called.
      this(null, null, 3);
   }

   public static final class QualityViewHolder extends RecyclerView.ViewHolder {
      private final Lazy ivIcon;
      private final Lazy txtTitle;
      private final Lazy txtDescription;
      private Function0<Unit> clickListener;
      private final View root;

      public final Function0<Unit> getClickListener() {
         return this.clickListener;
      }

      public final View getRoot() {
         return this.root;
      }

      public final void setClickListener(Function0<Unit> clickListener) {
         this.clickListener = clickListener;
      }

      public final void bind(Priority type, OwnStationRealm station) {
         // Nothing changes when the station is null or RealmObject.isValid rejects it, so a recycled row keeps
         // whatever it last showed.
         if (station != null && RealmObject.isValid(station)) {
            CharSequence stream;
            // Any further Priority value throws here until a case is added.
            switch (type) {
            case HIGH:
               this.getIvIcon().setImageDrawable(AppCompatResources.getDrawable(this.root.getContext(), R.drawable.vector_quality_level_high));
               this.getTxtTitle().setText(R.string.alert_quality_high);
               this.getTxtDescription().setText(R.string.alert_quality_high_description);
               stream = station.getStreamHigh();
               break;
            case NORMAL:
               this.getIvIcon().setImageDrawable(AppCompatResources.getDrawable(this.root.getContext(), R.drawable.vector_quality_level_normal));
               this.getTxtTitle().setText(R.string.alert_quality_normal);
               this.getTxtDescription().setText(R.string.alert_quality_normal_description);
               // The normal quality uses the station's main URL rather than a separate stream
               // field.
               stream = station.getUrl();
               break;
            case LOW:
               this.getIvIcon().setImageDrawable(AppCompatResources.getDrawable(this.root.getContext(), R.drawable.vector_quality_level_low));
               this.getTxtTitle().setText(R.string.alert_quality_low);
               this.getTxtDescription().setText(R.string.alert_quality_low_description);
               stream = station.getStreamLow();
               break;
            default:
               throw new NoWhenBranchMatchedException();
            }

            // A quality without a stream is shown greyed out and cannot be picked
            if (stream == null || stream.length() == 0) {
               this.root.setEnabled(false);
               this.root.setAlpha(0.3F);
            } else {
               this.root.setEnabled(true);
               this.root.setAlpha(1.0F);
            }
         }

      }

      private final ImageView getIvIcon() {
         return (ImageView) this.ivIcon.getValue();
      }

      private final TextView getTxtDescription() {
         return (TextView) this.txtDescription.getValue();
      }

      private final TextView getTxtTitle() {
         return (TextView) this.txtTitle.getValue();
      }

      public QualityViewHolder(final View vRoot) {
         super(vRoot);
         this.root = vRoot;
         this.ivIcon = LazyKt.lazy(new Function0<ImageView>() {
            @Override
            public final ImageView invoke() {
               return (ImageView) vRoot.findViewById(R.id.iv_icon);
            }
         });
         // As with ivIcon, findViewById happens on first use through getRoot and the view is
         // cached after that.
         this.txtTitle = LazyKt.lazy(new QualityTextViewLookup(1, this));
         this.txtDescription = LazyKt.lazy(new QualityTextViewLookup(0, this));
         vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               // Looked up per click, so the action set by the latest bind is the one that runs.
               Function0<Unit> listener = QualityViewHolder.this.getClickListener();
               if (listener != null) {
                  listener.invoke();
               }

            }
         });
      }
   }
}
