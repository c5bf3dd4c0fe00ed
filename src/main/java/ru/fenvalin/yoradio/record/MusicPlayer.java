/*
 * Defines a player for local files by path, with playback, volume, position and length controls,
 * and a Callback that reports the end of playback or a failure.
 */
package ru.fenvalin.yoradio.record;

import androidx.annotation.Nullable;

public interface MusicPlayer {
    void open(@Nullable String pathFile);

    void play();

    void pause();

    void stop();

    void release();

    boolean isPlaying();

    void setCallback(@Nullable Callback callback);

    int getVolume();

    void setVolume(int level);

    long getPosition();

    /**
     * BassLocalPlayer takes and returns these positions and lengths in milliseconds.
     */
    void setPosition(long postion);

    long getLength();

    interface Callback {
        void onCompletion();

        void onError();
    }
}
