package ru.fenvalin.yoradio.player;

import android.support.v4.media.session.MediaControllerCompat;

/**
 * Собственный слушатель готовности медиа контроллера
 */
public interface ControllerReadyListener {
    /**
     * Called from onConnected with a controller that is non-null and already stored on the
     * observer.
     */
    void onControllerReady(MediaControllerCompat mediaController);
}
