package ru.fenvalin.yoradio.ui.adapters;

import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ru.fenvalin.yoradio.R;

/**
 * Lazily finds a text view inside a QualityViewHolder's root view. id 0 gives the description and
 * 1 gives the title. Any other id throws.
 */
public final class QualityTextViewLookup extends Lambda<TextView> implements Function0<TextView> {
   public final int id;
   public final Object receiver;

   @Override
   public final TextView invoke() {
      switch (id) {
      case 0:
         return (TextView) ((QualityAdapter.QualityViewHolder) this.receiver).getRoot().findViewById(R.id.txt_description);
      case 1:
         return (TextView) ((QualityAdapter.QualityViewHolder) this.receiver).getRoot().findViewById(R.id.txt_title);
      default:
         throw null;
      }
   }

   public QualityTextViewLookup(int id, Object receiver) {
      super(0);
      this.id = id;
      this.receiver = receiver;
   }
}
