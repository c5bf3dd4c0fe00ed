/*
 * Finishes a media-browser connection for a MediaBrowserObserver. Once the browser reports it is
 * connected, a MediaControllerCompat is built from the session token and stored back in the
 * observer. The listener then gets that controller, and the observer's controller callback, if it
 * has one, is registered on it. Last, the observer's connecting flag is cleared. The order counts:
 * the listener always sees a controller before any playback callback can fire, and the connecting
 * flag stays set until the whole setup is done.
 */
package ru.fenvalin.yoradio.player;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.lifecycle.LifecycleOwner;

import java.util.Objects;

/**
 * Обработчик подключения к медиа-браузеру
 *
 */

public final class MediaConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
    final Context context;
    final ControllerReadyListener listener;
    final MediaBrowserObserver observer;

    MediaConnectionCallback(MediaBrowserObserver observer, MediaControllerCompat.Callback controllerCallback,
                            Context context, ControllerReadyListener listener,
                            LifecycleOwner lifecycleOwner) {
        this.observer = observer;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onConnected() {
        // Контроллер создается после подключения к сессии
        MediaBrowserObserver.setMediaController(observer,
                new MediaControllerCompat(context, MediaBrowserObserver.getMediaBrowser(observer).getSessionToken()));
        // Сообщаем слушателю, что контроллер готов
        listener.onControllerReady(Objects.requireNonNull(MediaBrowserObserver.getMediaController(observer)));
        // Даём контроллеру возможность передавать нам статус состояний
        MediaControllerCompat.Callback controllerCallback = MediaBrowserObserver.getControllerCallback(observer);
        // The callback held by the observer is the one registered, so with no callback the
        // controller is created and handed out but nothing listens for its state changes.
        if (controllerCallback != null) {
            MediaControllerCompat mediaController = MediaBrowserObserver.getMediaController(observer);
            if (mediaController != null) {
                mediaController.registerCallback(controllerCallback);
            }
        }
        // The flag is cleared last, so the observer stays marked as connecting for the whole
        // setup.
        MediaBrowserObserver.setConnecting(observer, false);
    }
}
