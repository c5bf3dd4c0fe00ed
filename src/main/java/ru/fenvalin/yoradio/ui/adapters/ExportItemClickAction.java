/*
 * Zero-argument action run when an export row is tapped: it looks up the adapter's callback at
 * that moment, not at bind time, and passes it this row's playlist format. With no callback the
 * tap does nothing.
 */
package ru.fenvalin.yoradio.ui.adapters;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import ru.fenvalin.yoradio.playlist.PlaylistManager.PlaylistFormat;

final class ExportItemClickAction extends Lambda<Unit> implements Function0<Unit> {
   final ExportPlaylistAdapter adapter;
   final PlaylistFormat type;

   @Override
   public Unit invoke() {
      Function1<PlaylistFormat, Unit> callback = this.adapter.getCallback();
      if (callback != null) {
         callback.invoke(this.type);
      }

      return Unit.INSTANCE;
   }

   ExportItemClickAction(ExportPlaylistAdapter adapter, PlaylistFormat type) {
      super(0);
      this.adapter = adapter;
      this.type = type;
   }
}
