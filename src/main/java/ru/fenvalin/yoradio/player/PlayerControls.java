/*
 * Sets out the operations a player must offer: transport control, position and seek in integer
 * units, and release. A nested listener reports playback start and stop, messages, position
 * changes and station changes back to the caller.
 */
package ru.fenvalin.yoradio.player;

/**
 * Интерфейс управления плеером
 */
public interface PlayerControls {
    PlayerConstants getSession();

    void stop();

    int getDuration();

    int getCurrentPosition();

    void pause();

    void playStation(String url);

    void play();

    void seekTo(int position);

    void release();

    /**
     * Интерфейс для возврата некоторых событий
     */
    interface PlayerEventListener {
        void onPlaybackStarted();

        void onPlaybackStopped();

        void onMessage(String s);

        void onPositionChanged(int position);

        void onStationChanged(String stationName, boolean hasAlarm);
    }
}
