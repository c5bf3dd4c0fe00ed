package ru.fenvalin.yoradio.util;

import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;

import ru.fenvalin.yoradio.player.PlayerState;

/**
 * Состояние плеера радио как состояние медиа сессии
 */
public final class PlayerStateConverter {

    private PlayerStateConverter() {
    }

    /**
     * A retry counts as connecting, so controllers still treat the stream as active.
     */
    public static int toPlaybackStateCompat(@NonNull PlayerState state) {
        switch (state) {
            case PLAYING:
                return PlaybackStateCompat.STATE_PLAYING;
            case BUFFERING:
                return PlaybackStateCompat.STATE_BUFFERING;
            case RETRY:
                return PlaybackStateCompat.STATE_CONNECTING;
            case STOPPED_OUT_OF_ERROR:
                return PlaybackStateCompat.STATE_ERROR;
            default:
                return PlaybackStateCompat.STATE_STOPPED;
        }
    }
}
