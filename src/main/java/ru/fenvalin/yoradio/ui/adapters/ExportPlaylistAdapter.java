/*
 * Lists one row per PlaylistFormat value and reports which format the user tapped. Binding maps
 * each adapter position to the format whose ordinal equals it, gives the holder a fresh
 * ExportItemClickAction for that format and sets the row's label. Each holder installs a single
 * View click listener on its root in its constructor, and that listener forwards to whatever
 * Function0 was set last. The action in turn reads the adapter's callback only when invoked, so a
 * callback set after binding still receives taps.
 */
package ru.fenvalin.yoradio.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.NoSuchElementException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.playlist.PlaylistManager.PlaylistFormat;

public final class ExportPlaylistAdapter extends RecyclerView.Adapter {
   /**
    * Receives the tapped format; it may be null, in which case ExportItemClickAction drops the
    * tap.
    */
   private Function1<? super PlaylistFormat, Unit> callback;

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View vRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_export_play_list, parent, false);
      return new ExportPlaylistViewHolder(vRoot);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ExportPlaylistViewHolder viewHolder = (ExportPlaylistViewHolder) holder;
      // Linear search by ordinal: position 1 picks the second declared format. Since getItemCount
      // equals values().length, every position in range finds a match.
      for (PlaylistFormat format : PlaylistFormat.values()) {
         if (format.ordinal() == position) {
            viewHolder.setClickListener(new ExportItemClickAction(this, format));
            viewHolder.bind(format);
            return;
         }
      }
      // Reached only for a position outside 0 until values().length.
      throw new NoSuchElementException("Array contains no element matching the predicate.");
   }

   public final Function1<PlaylistFormat, Unit> getCallback() {
      return (Function1<PlaylistFormat, Unit>) this.callback;
   }

   // Bit 1 of mask makes the callback fall back to null.
   public ExportPlaylistAdapter(Function1<? super PlaylistFormat, Unit> callback, int mask) {
      if ((mask & 1) != 0) {
         callback = null;
      }

      this.callback = callback;
   }

   public final void setCallback(Function1<? super PlaylistFormat, Unit> callback) {
      this.callback = callback;
   }

   @Override
   public int getItemCount() {
      return PlaylistFormat.values().length;
   }

   public ExportPlaylistAdapter() {
      // Mask 1 sets bit 1, so the callback starts as null and must be supplied later with
      // setCallback.
      this(null, 1);
   }

   public static final class ExportPlaylistViewHolder extends RecyclerView.ViewHolder {
      private final Lazy txtName;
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

      public final void bind(PlaylistFormat type) {
         // A further format value throws until a case is added.
         switch (type) {
         case M3U:
            this.getTxtName().setText(R.string.alert_export_play_list_m3u);
            break;
         case M3U8:
            this.getTxtName().setText(R.string.alert_export_play_list_m3u8);
            break;
         case PLS:
            this.getTxtName().setText(R.string.alert_export_play_list_pls);
            break;
         default:
            throw new NoWhenBranchMatchedException();
         }

      }

      private final TextView getTxtName() {
         return (TextView) this.txtName.getValue();
      }

      public ExportPlaylistViewHolder(final View vRoot) {
         super(vRoot);
         this.root = vRoot;
         // findViewById runs on the first getTxtName call, and the result is reused for the life
         // of the holder.
         this.txtName = LazyKt.lazy(new Function0<TextView>() {
            @Override
            public final TextView invoke() {
               return (TextView) vRoot.findViewById(R.id.txt_name);
            }
         });
         vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               // Read on each click rather than captured, so the listener from a rebind's
               // setClickListener runs on the next tap; a null listener ignores the tap.
               Function0<Unit> listener = ExportPlaylistViewHolder.this.getClickListener();
               if (listener != null) {
                  listener.invoke();
               }

            }
         });
      }
   }
}
