/*
 * Defines how Record tracks are played: init and release bracket use, play, pause, stop and seek
 * drive playback, and the position, media id, state and duration are tracked. The Callback reports
 * completion, state changes and error messages.
 */
package ru.fenvalin.yoradio.record;

import androidx.annotation.NonNull;

public interface TrackPlayback {
    interface Callback {
        void onCompletion();

        void onPlaybackStatusChanged(int state);

        void onError(String error);
    }

    void init();

    void release();

    boolean isConnected();

    boolean isPlaying();

    void play(@NonNull Record track);

    void pause();

    void stop(boolean notifyListeners);

    void seekTo(long position);

    void setCallback(Callback callback);

    long getCurrentPosition();

    void setCurrentPosition(long position);

    void setCurrentMediaId(String mediaId);

    String getCurrentMediaId();

    int getState();

    void setState(int state);

    long getDuration();

    void setVolume(int volume);
}
