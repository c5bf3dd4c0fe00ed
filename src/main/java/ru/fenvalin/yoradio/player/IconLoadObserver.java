/*
 * Receives a generated station icon and hands it to PlayerService. On success it stores the bitmap
 * and then refreshes the notification so the new icon appears; on failure it only logs a warning.
 */
package ru.fenvalin.yoradio.player;

import android.graphics.Bitmap;

public final class IconLoadObserver extends io.reactivex.observers.DisposableSingleObserver {
    final PlayerService service;

    IconLoadObserver(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(Object bitmap) {
        // The bitmap is stored before the notification is rebuilt, so the rebuild can use the new
        // logo.
        PlayerService.setLogoBitmap(service, (Bitmap) bitmap);
        PlayerService.updateNotification(service);
    }

    @Override
    public void onError(Throwable e) {
        timber.log.Timber.w(e, "Не удалось сгенерировать иконку радиостанции");
    }
}
