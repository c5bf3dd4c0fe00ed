/*
 * Callbacks that BassPlayer uses to report recording start, progress, errors and stop.
 */
package ru.fenvalin.yoradio.player;

public interface RecordingListener {

    void recordStarted(long fileSize);

    void recordProgress(long fileSize);

    void recordError(Throwable error);

    void recordStopped(String filePath);

}
