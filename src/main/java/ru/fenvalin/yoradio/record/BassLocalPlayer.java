/*
 * Plays a local audio file through the BASS native library behind the MusicPlayer interface, with
 * every method acting on the one channel handle kept in mChannel. open must run before the other
 * calls; it frees the previous channel, loads the file as a stream or else as music, starts
 * playback and registers an end sync. Failed BASS calls are logged with the BASS error code; most
 * of them also call onError on the callback, and the end of the file calls onCompletion.
 */
package ru.fenvalin.yoradio.record;

import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.un4seen.bass.BASS;

import java.io.File;

import timber.log.Timber;

public class BassLocalPlayer implements MusicPlayer {
    private MusicPlayer.Callback mCallback;
    /**
     * Starts at 0 and is replaced on each open; a failed load leaves it at 0.
     */
    private int mChannel;

    @Override
    public void open(@Nullable String pathFile) {
        File file = getFileExists(pathFile);
        if (file != null) {
            // The old handle may come from either loader, and BASS_StreamFree fails on a music
            // handle, so BASS_MusicFree is tried next.
            if (!BASS.BASS_StreamFree(mChannel)) {
                BASS.BASS_MusicFree(mChannel);
            }
            // A return of 0 means BASS could not open the file as a stream, so it is then tried as
            // music.
            mChannel = BASS.BASS_StreamCreateFile(file.getPath(), 0, 0, 0);
            if (mChannel == 0) {
                mChannel = BASS.BASS_MusicLoad(file.getPath(), 0, 0, 512, 1);
                // When both loaders fail, play and the end sync are skipped.
                if (mChannel == 0) {
                    Timber.e("Невозможно воспроизвести файл. Файл: %s", file.getAbsolutePath());
                    error();
                    return;
                }
            }
            play();
            // The sync belongs to the new channel, so it is registered again on every successful
            // open; at the end of the file BASS calls mEndCallback.
            BASS.BASS_ChannelSetSync(mChannel, BASS.BASS_SYNC_END, 0, mEndCallback, 0);
        } else {
            Timber.e("Воспроизведение невозможно. Отсутствует файл. pathFile=%s", pathFile);
            error();
        }
    }

    @Override
    public void play() {
        if (!BASS.BASS_ChannelPlay(mChannel, false)) {
            error();
        }
    }

    @Override
    public void pause() {
        if (!BASS.BASS_ChannelPause(mChannel)) {
            error();
        }
    }

    @Override
    public void stop() {
        if (!BASS.BASS_ChannelStop(mChannel)) {
            error();
        }
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isPlaying() {
        // Only the playing state counts, so a paused or stopped channel gives false.
        return BASS.BASS_ChannelIsActive(mChannel) == BASS.BASS_ACTIVE_PLAYING;
    }

    @Override
    public void setCallback(@Nullable MusicPlayer.Callback callback) {
        mCallback = callback;
    }

    @Override
    public int getVolume() {
        // The global stream volume is read here, not a per-channel value, so it covers every BASS
        // stream.
        return BASS.BASS_GetConfig(BASS.BASS_CONFIG_GVOL_STREAM);
    }

    @Override
    public void setVolume(int level) {
        // A failure here is only logged and does not reach the callback.
        if (!BASS.BASS_SetConfig(BASS.BASS_CONFIG_GVOL_STREAM, level)) {
            Timber.e("Невозможно установить уровень громкости. Level=%d", level);
        }
    }

    @Override
    public long getPosition() {
        long pos = BASS.BASS_ChannelGetPosition(mChannel, BASS.BASS_POS_BYTE);
        double seconds = BASS.BASS_ChannelBytes2Seconds(mChannel, pos);
        // The multiply happens before the cast, so fractions are kept: 12.7 s gives 12700 ms.
        return (long) (seconds * 1000);
    }

    @Override
    public void setPosition(long mSec) {
        // Milliseconds become seconds and then bytes for this channel, for example 1500 ms gives
        // 1.5 s; a failure is only logged.
        double seconds = ((double) mSec) / 1000;
        long bytes = BASS.BASS_ChannelSeconds2Bytes(mChannel, seconds);
        if (!BASS.BASS_ChannelSetPosition(mChannel, bytes, BASS.BASS_POS_BYTE)) {
            Timber.e("Невозможно установить позицию воиспроизведения: %s сек.", seconds);
        }
    }

    @Override
    public long getLength() {
        long bytes = BASS.BASS_ChannelGetLength(mChannel, BASS.BASS_POS_BYTE);
        double seconds = BASS.BASS_ChannelBytes2Seconds(mChannel, bytes);
        // The cast truncates, so 183.4567 s gives 183456 ms.
        return (long) (seconds * 1000);
    }

    @Nullable
    private File getFileExists(@Nullable String pathFile) {
        if (!TextUtils.isEmpty(pathFile)) {
            File file = new File(pathFile);
            // Directories and missing paths both give null.
            if (file.exists() && file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /**
     * BASS_ErrorGetCode reports the most recent BASS error, so this is called right after the call
     * that failed.
     */
    private void error() {
        Timber.e("Ошибка воспроизведения. ErrorCode = %d", BASS.BASS_ErrorGetCode());
        if (mCallback != null) {
            mCallback.onError();
        }
    }

    /**
     * Runs when BASS reaches the end of the channel; its arguments are ignored and onCompletion is
     * forwarded only if a callback is set.
     */
    private final BASS.SYNCPROC mEndCallback = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            if (mCallback != null) {
                mCallback.onCompletion();
            }
        }
    };
}
