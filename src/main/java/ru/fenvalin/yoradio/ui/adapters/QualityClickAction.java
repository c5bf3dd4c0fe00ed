/*
 * Zero-argument action for one quality row: when run, it fetches the QualityAdapter's current
 * callback, so a callback set after binding still applies. It passes that callback the Priority
 * captured at bind; with no callback nothing happens.
 */
package ru.fenvalin.yoradio.ui.adapters;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import ru.fenvalin.yoradio.auth.Priority;

final class QualityClickAction extends Lambda<Unit> implements Function0<Unit> {
   final QualityAdapter adapter;
   final Priority quality;

   @Override
   public Unit invoke() {
      Function1<Priority, Unit> callback = this.adapter.getCallback();
      if (callback != null) {
         callback.invoke(this.quality);
      }

      return Unit.INSTANCE;
   }

   QualityClickAction(QualityAdapter adapter, Priority quality) {
      super(0);
      this.adapter = adapter;
      this.quality = quality;
   }
}
