/*
 * Plays an internet radio stream from a URL through the BASS audio library, and can copy the raw
 * downloaded bytes into a recording file. play() starts a background PlayTask that opens the
 * stream. If that succeeds, a handler-driven timer polls the download buffer; once the buffer
 * passes a threshold, the timer registers metadata, end and stall syncs and starts playback. A
 * request counter guarded by lock lets stop() and newer play() calls mark older connections stale,
 * so their streams and download data are discarded. One download callback first reads the response
 * headers to get the content type, then, while recording, writes each data chunk to the open
 * channel.
 */
package ru.fenvalin.yoradio.player;

import android.content.Context;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.un4seen.bass.BASS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.util.Locale;

import org.mozilla.universalchardet.UniversalDetector;

import ru.fenvalin.yoradio.util.FileUtils;
import ru.fenvalin.yoradio.util.UriPathUtils;

import timber.log.Timber;

class BassPlayer {

    static final String USER_AGENT = "Yo!Tuner/1.x (Android)";
    static final int CONNECT_TIMEOUT = 3000; // milliseconds (3 seconds)
    static final int READ_TIMEOUT = 20 * 1000; // milliseconds (20 seconds)
    /**
     * Passed to onBuffering in place of a percent when the stall sync reports that the stream ran
     * dry after playback had started.
     */
    static final int STREAM_STALLED_BUFFERING = -1;
    static final int NET_PREBUFFER = 0;
    static final int PROCESS_PLAYLISTS = 1;
    /**
     * Buffer fill percent that bufferingTimer must exceed before it starts playback; the test is
     * strictly greater, so exactly 75 keeps buffering.
     */
    private static final int BUFFER_NET_PLAYBACK_THRESHOLD = 75;
    /**
     * recordProgress fires once for each this many bytes written; the remainder carries over to
     * the next report.
     */
    private static final int RECORD_SIZE_REPORT_THRESHOLD = 100 * 1024; // 100 кбайт
    /**
     * Minimum gap between onBuffering updates during prebuffering, although the timer polls every
     * 200 ms.
     */
    private static final int BUFFERING_PROGRESS_UPDATE_RATE = 1000; // milliseconds
    private static final String DEFAULT_STREAM_TYPE = "audio/mpeg";

    private final Object lock = new Object();
    /**
     * A Handler created with no arguments binds to the looper of the thread constructing this
     * object, so bufferingTimer runs on that thread and not on the PlayTask thread.
     */
    private Handler handler = new Handler();

    /**
     * Raised by each PlayTask constructor and each stop() under lock; a connection whose number no
     * longer matches it is stale.
     */
    private int requestCounter;
    // True while the latest request still connects, so a stop in that time is reported too.
    private boolean connecting;
    /**
     * Set from the Content-Type header when the status line arrives; startRecording reads it
     * through getExtensionByStreamType.
     */
    private String streamType;
    /**
     * Filled by BASS_ChannelGetAttribute when a connection succeeds and set to 0 when one fails.
     */
    private BASS.FloatValue streamBitRate = new BASS.FloatValue();
    private WritableByteChannel recordChannel;
    private String recordFileAbsPath;
    private boolean recordingStarted;
    /**
     * recordSize is the total written to the current file; recordThreshold counts bytes since the
     * last progress report.
     */
    private long recordSize = 0;
    private long recordThreshold = 0;
    Equalizer equalizer = new Equalizer();
    /**
     * Time of the last onBuffering sent during prebuffering, used to throttle updates.
     */
    private long lastSentProgressTimestamp;
    private PlaybackListener playListener;
    private RecordingListener recListener;
    /**
     * One detector is reused for every metadata block and reset after each detection.
     */
    private UniversalDetector charsetDetector;

    interface PlaybackListener {

        void onBuffering(int progress);

        void onMeta(String meta);

        void onError(String errorMessage, boolean completed);

        void onPlaybackStarted();

        void onPlaybackStopped();

    }

    /**
     * Either listener may be null; every notification checks for null first.
     */
    BassPlayer(PlaybackListener playbackListener, RecordingListener recordingListener) {
        playListener = playbackListener;
        recListener = recordingListener;
        charsetDetector = new UniversalDetector(null);
    }

    /**
     * Returns at once. The request number is taken in the PlayTask constructor, on the calling
     * thread, so a stop() right after play() already invalidates the request before the new thread
     * connects.
     */
    public void play(String url) {
        Timber.v("BASS play %s", url);
        new Thread(new PlayTask(url)).start();
    }

    public void stop() {
        boolean wasConnecting;
        synchronized (lock) {
            // Raising the counter makes a PlayTask still inside BASS_StreamCreateURL free its new
            // stream when it returns, and makes downloadCallback ignore that connection's data.
            requestCounter++;
            wasConnecting = connecting;
            connecting = false;
        }
        // Acts on streamHandle, the most recently accepted stream; a connection still in progress
        // has no handle here yet.
        int streamState = BASS.BASS_ChannelIsActive(streamHandle);
        Timber.v("BASS Stop. streamHandle=" + streamHandle + ", requestCounter" + requestCounter + ", streamState=" + streamState);
        BASS.BASS_ChannelStop(streamHandle);
        boolean streamLive = BASS.BASS_StreamFree(streamHandle);
        // The state is read before the stream is freed. Listeners hear onPlaybackStopped only if
        // something was actually playing or buffering: a stream still buffering is not started
        // yet, so BASS reports it stopped, but it is still there to be freed.
        if ((streamState != BASS.BASS_ACTIVE_STOPPED || streamLive || wasConnecting) && playListener != null) {
            playListener.onPlaybackStopped();
        }
    }

    public int getVolume() {
        // Reads BASS's global stream volume, which applies to every stream rather than only the
        // current one.
        int volume = BASS.BASS_GetConfig(BASS.BASS_CONFIG_GVOL_STREAM);
        Timber.d("BASS Текущая громкость %s", volume);
        return volume;
    }

    public void setVolume(int volume) {
        Timber.d("BASS Установлена громкость %s", volume);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_GVOL_STREAM, volume);
    }

    boolean isRecordingStarted() {
        return recordingStarted;
    }

    /**
     * Does nothing while a recording runs. Any failure, such as a missing folder, a file that was
     * not created or a stream that did not open, is caught, leaves recording off and goes to
     * recordError instead of being thrown. Bytes only reach the file through downloadCallback, so
     * the recording starts from the next downloaded chunk.
     */
    void startRecording(@NonNull Context context, @NonNull DocumentFile parentDir, String fileMask) {
        if (!recordingStarted) {
            try {
                // Создаём новый файл для записи, проверив наличие корневого каталога для записей
                if (!parentDir.exists()) {
                    throw new IOException("Невозможно создать каталог для записей или уже существует файл с таким именем " + parentDir.getUri());
                }
                // Формат файла определяется только по MIME-типу соединения
                String extension = getExtensionByStreamType();
                String fileName = FileUtils.getRecordingName(parentDir, fileMask, extension);
                // For example, extension "mp3" gives the MIME type "audio/mp3".
                String mimeType = String.format("%s/%s", "audio", extension);
                // createFile adds the extension that the MIME type gives: the name goes without it
                if (extension.equals(MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType))) {
                    // Cuts the extension and its dot off the end, e.g. "rec_01.mp3" with "mp3"
                    // becomes "rec_01".
                    fileName = fileName.substring(0, fileName.length() - extension.length() - 1);
                }
                DocumentFile targetFile = parentDir.createFile(mimeType, fileName);
                if (targetFile == null || !targetFile.exists()) {
                    throw new FileNotFoundException();
                }
                // Kept for recordStopped and for continueRecording's file size lookup.
                String filePath = UriPathUtils.getPath(context, targetFile);
                OutputStream stream = context.getContentResolver().openOutputStream(targetFile.getUri());
                if (stream == null) {
                    throw new FileNotFoundException();
                }
                // Wrapping the stream in a channel lets downloadCallback write BASS's ByteBuffers
                // directly.
                recordChannel = Channels.newChannel(stream);
                recordFileAbsPath = filePath;
                recordingStarted = true;
                recordSize = 0;
                if (recListener != null) {
                    recListener.recordStarted(recordSize);
                }
            } catch (Exception e) {
                Timber.e(e, "Не удалось начать запись в файл");
                recordingStarted = false;
                if (recListener != null) {
                    recListener.recordError(e);
                }
            }
        }
    }

    /**
     * Returns the bitrate BASS reported when the current stream connected, or 0 after a failed
     * connection.
     */
    float getBitRate() {
        if (streamBitRate != null) {
            return streamBitRate.value;
        } else {
            return 0;
        }
    }

    /**
     * Chooses by suffix of the lowercased content type: "audio/aacp" gives "aac",
     * "application/ogg" gives "ogg", and anything unmatched, such as audio/mpeg, gives "mp3".
     * Relies on streamType having been set by a status line.
     */
    private String getExtensionByStreamType() {
        if (streamType.endsWith("aacp") || streamType.endsWith("aac") || streamType.endsWith("3gpp")
                || streamType.endsWith("3gpp2") || streamType.endsWith("mp4") || streamType.endsWith("mp4a-latm")
                || streamType.endsWith("mpeg4-generic")) {
            return "aac";
        } else if (streamType.endsWith("ogg")) {
            return "ogg";
        } else if (streamType.endsWith("wave") || streamType.endsWith("wav")) {
            return "wav";
        } else if (streamType.endsWith("aiff")) {
            return "aiff";
        } else {
            // дефолт. Для audio/mpeg, audio/MPA
            return "mp3";
        }
    }

    /**
     * Resets the counters and notifies the listener with the stored path even if closing the
     * channel failed.
     */
    void stopRecording() {
        if (recordingStarted) {
            if (recordChannel != null) {
                try {
                    recordChannel.close();
                    recordChannel = null;
                } catch (IOException e) {
                    Timber.w("Ошибка при закрытии записываемого файла");
                }
            }
            recordSize = 0;
            recordThreshold = 0;
            recordingStarted = false;
            if (recListener != null) {
                recListener.recordStopped(recordFileAbsPath);
            }
        }
    }

    /**
     * Reports a running recording again, passing the file's current length on disk instead of the
     * in-memory counter.
     */
    void continueRecording() {
        if (recordingStarted && recListener != null) {
            File file = new File(recordFileAbsPath);
            recListener.recordStarted(file.length());
        }
    }

    // Синхрон вызывается при смене метаданных потока (ShoutCast или OGG)
    private BASS.SYNCPROC metaCallback = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Timber.d("BASS metaCallback");
            extractMeta();
        }
    };

    /**
     * Tries Shoutcast metadata first and falls back to OGG comments. It runs once when playback
     * starts and again from metaCallback on each change.
     */
    private void extractMeta() {
        // метаданные ShoutCast в виде бинарного буфера
        ByteBuffer meta = (ByteBuffer) BASS.BASS_ChannelGetTags(streamHandle, BASS.BASS_TAG_META | 0x10000000);
        // The Shoutcast block is fetched as raw bytes so that its charset can be detected here.
        if (meta != null) {
            byte[] buf = new byte[meta.capacity()];
            meta.get(buf);
            String metaInfo = decodeString(buf);
            // Example: "StreamTitle='Artist - Song';StreamUrl='';" yields "Artist - Song"; 13 is
            // the length of "StreamTitle='".
            int startStreamTitle = metaInfo.indexOf("StreamTitle='");
            if (startStreamTitle >= 0) {
                startStreamTitle += 13;
                int endStreamTitle = metaInfo.indexOf("';", startStreamTitle);
                // A title with no closing "';" is dropped without notifying.
                if (endStreamTitle != -1) {
                    metaInfo = metaInfo.substring(startStreamTitle, endStreamTitle);
                    if (playListener != null && !TextUtils.isEmpty(metaInfo)) {
                        Timber.d("BASS Shoutcast StreamTitle=%s", metaInfo);
                        playListener.onMeta(metaInfo);
                    }
                }
            }
        } else {
            String[] ogg = (String[]) BASS.BASS_ChannelGetTags(streamHandle, BASS.BASS_TAG_OGG);
            if (ogg != null) {
                String artist = null, title = null, streamTitle = null;
                // Keys match case-insensitively, and a later duplicate overrides an earlier one.
                // ARTIST=A with TITLE=B gives "A - B", a title alone is used as is, and an artist
                // alone sends nothing.
                for (String s : ogg) {
                    if (s.regionMatches(true, 0, "artist=", 0, 7)) {
                        artist = s.substring(7);
                    } else if (s.regionMatches(true, 0, "title=", 0, 6)) {
                        title = s.substring(6);
                    }
                }
                if (artist != null && title != null) {
                    streamTitle = artist + " - " + title;
                } else if (title != null) {
                    streamTitle = title;
                }
                if (playListener != null && !TextUtils.isEmpty(streamTitle)) {
                    Timber.d("BASS Icecast/OGG streamTitle=%s", streamTitle);
                    playListener.onMeta(streamTitle);
                }
            }
        }
    }

    /**
     * Falls back to UTF-8 when the detector cannot decide, and to the platform default charset
     * when the named one is unsupported. A MacCyrillic guess is read as Windows-1251 instead.
     */
    private String decodeString(byte[] blob) {
        charsetDetector.handleData(blob, 0, blob.length);
        charsetDetector.dataEnd();
        String encoding = charsetDetector.getDetectedCharset();
        Timber.d("Meta charset: %s", encoding);
        // Resetting lets the next metadata block be judged on its own bytes.
        charsetDetector.reset();
        if (encoding == null) {
            encoding = "UTF-8";
        } else if ("MACCYRILLIC".equals(encoding)) {
            encoding = "WINDOWS-1251";
        }
        String test;
        try {
            test = new String(blob, encoding);
        } catch (UnsupportedEncodingException e) {
            test = new String(blob);
        }
        return test;
    }

    // Синхрон вызывается только если поток закончен, что напрямую зависит от соединения (stopped or aborted)
    private BASS.SYNCPROC endCallback = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Timber.d("BASS endCallback");
            if (playListener != null) {
                playListener.onError("Поток неожиданно закончился", true);
            }
        }
    };

    // Sync вызывается (data = 0 - начало stall, data = 1 - конец stall) только после окончания стартовой буферизации.
    private BASS.SYNCPROC stallCallback = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            Timber.d("BASS stallCallback");
            if (data == 0) {
                if (playListener != null) {
                    playListener.onBuffering(STREAM_STALLED_BUFFERING);
                }
            } else if (data == 1) {
                if (playListener != null) {
                    playListener.onPlaybackStarted();
                }
            }
        }
    };

    /**
     * Posted every 200 ms after a connection succeeds. Progress is buffered bytes over the end
     * position, e.g. 60000 of 80000 gives 75 and keeps buffering, while 61000 gives 76 and starts
     * playback.
     */
    private Runnable bufferingTimer = new Runnable() {
        @Override
        public void run() {
            // получаем размер полученных данных
            long length = BASS.BASS_StreamGetFilePosition(streamHandle, BASS.BASS_FILEPOS_END);
            // получаем размер буфера
            long position = BASS.BASS_StreamGetFilePosition(streamHandle, BASS.BASS_FILEPOS_BUFFER);
            if (length == -1 && position == -1) {
                return; // problem. bad experience for user
            }
            int percents = (int) (position * 100 / length);
            if (percents > BUFFER_NET_PLAYBACK_THRESHOLD) {
                extractMeta();
                // The syncs are registered once, when playback starts, on the stream that is
                // current at that moment.
                BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_META, 0, metaCallback, 0);
                BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_OGG_CHANGE, 0, metaCallback, 0);
                BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_END, 0, endCallback, 0);
                BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_STALL, 0, stallCallback, 0);
                boolean playbackStarted = BASS.BASS_ChannelPlay(streamHandle, false);
                if (playListener != null) {
                    if (playbackStarted) {
                        playListener.onPlaybackStarted();
                    } else {
                        // code:5: BASS_ERROR_HANDLE Неверный хэндл потока
                        // code:9: BASS_ERROR_START Вывод звука остановлен
                        switch (BASS.BASS_ErrorGetCode()) {
                            case BASS.BASS_ERROR_HANDLE:
                                playListener.onError("Воспроизведение потока невозможно: неверный хэндл потока", true);
                                break;
                            case BASS.BASS_ERROR_START:
                                playListener.onError("Воспроизведение потока невозможно: устройство вывода звука остановлено", false);
                                break;
                            default:
                                playListener.onError("Воспроизведение потока невозможно: " + BASS.BASS_ErrorGetCode(), true);
                        }
                    }
                }
                // Clears every pending post on this handler, which ends the polling loop.
                handler.removeCallbacksAndMessages(null);
            } else {
                // начало заливки потока, на этом этапе вы можете отображать процесс загрузки
                Timber.d("BASS buffering... %d%%", percents);
                long now = System.currentTimeMillis();
                if (playListener != null && now - lastSentProgressTimestamp >= BUFFERING_PROGRESS_UPDATE_RATE) {
                    lastSentProgressTimestamp = now;
                    playListener.onBuffering(percents);
                }
                handler.postDelayed(this, 200);
            }
        }
    };

    /**
     * BASS calls this with the request number given at stream creation. A call with length 0
     * carries the HTTP headers, and later calls carry raw stream bytes.
     */
    private BASS.DOWNLOADPROC downloadCallback = new BASS.DOWNLOADPROC() {
        @Override
        public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
            int curRequest = (Integer) user;
            if (curRequest != requestCounter) return; // запущено новое подключение
            if (buffer != null && length == 0) {
                // получен status line запроса
                streamType = DEFAULT_STREAM_TYPE;
                String[] info;
                try {
                    // Header lines arrive separated by NUL characters; ISO-8859-1 maps each byte
                    // to one char, so any byte decodes.
                    info = Charset.forName("ISO-8859-1").newDecoder().decode(buffer).toString().split("\0");
                    for (String in : info) {
                        if (in.toLowerCase(Locale.US).startsWith("content-type")) {
                            // Lowercased so that the suffix checks in getExtensionByStreamType
                            // ignore case.
                            streamType = in.substring(in.indexOf(':')).trim().toLowerCase(Locale.US);
                            Timber.v("BASS Stream Type: %s", streamType);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // If decoding fails, streamType stays at the audio/mpeg default.
                    return;
                }
                Timber.d("BASS status=%s", info[0]);
            } else if (buffer != null && recordingStarted && recordChannel != null) {
                try {
                    // Writes each chunk as it was downloaded, before decoding, so the file keeps
                    // the station's own format.
                    recordChannel.write(buffer);
                    recordSize += length;
                    recordThreshold += length;
                    // Example: if a chunk takes the counter to 102500, one report is sent and 2100
                    // bytes count toward the next one.
                    if (recordThreshold >= RECORD_SIZE_REPORT_THRESHOLD) {
                        recordThreshold -= RECORD_SIZE_REPORT_THRESHOLD;
                        if (recListener != null) {
                            recListener.recordProgress(recordSize);
                        }
                    }
                } catch (Exception e) {
                    // Write errors are only logged; recording stays on and later chunks are still
                    // written.
                    Timber.e(e, "BASS Ошибка записи в файл");
                }
            }
        }
    };

    /**
     * Assigned only in PlayTask.run, under lock, for the current request; it is 0 after a failed
     * connection.
     */
    private int streamHandle;

    /**
     * Connects on its own thread; only the request that is still current when BASS_StreamCreateURL
     * returns may install its stream.
     */
    private class PlayTask implements Runnable {

        private String url;

        private final int curRequest;

        private PlayTask(String url) {
            this.url = url;
            synchronized (lock) {
                // Each connection gets its own number under the lock, as play() is called. This
                // number is passed to BASS as the download callback's user value, so data from an
                // older connection can be told apart and ignored.
                curRequest = ++requestCounter;
                connecting = true;
            }
        }

        @Override
        public void run() {
            // Frees the previous stream before connecting, so an older station stops playing.
            BASS.BASS_StreamFree(streamHandle);
            Timber.d("BASS Подключение к %s", url);
            // Blocks until connected or failed. STATUS sends the headers to downloadCallback,
            // BLOCK streams in small chunks, and AUTOFREE frees the stream once it stops.
            int tempStreamHandle = BASS.BASS_StreamCreateURL(url, 0,
                    BASS.BASS_STREAM_BLOCK | BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_AUTOFREE,
                    downloadCallback, curRequest);
            synchronized (lock) {
                if (curRequest != requestCounter) {
                    // Пост-запрос. На этот момент уже запущен другой запрос (либо завершился)
                    if (tempStreamHandle != 0) {
                        BASS.BASS_StreamFree(tempStreamHandle);
                    }
                    return;
                }
                connecting = false;
                streamHandle = tempStreamHandle;
                // The equalizer moves to the newly accepted stream.
                equalizer.setChannel(streamHandle);

            }
            Timber.v("BASS PlayTask. streamHandle=" + streamHandle + ", requestCounter=" + requestCounter);
            if (streamHandle == 0) {
                Timber.e("BASS Не удалось подключиться к %s", url);
                if (playListener != null) {
                    playListener.onError("Не удалось подключиться к " + url, true);
                }
                streamBitRate.value = 0f;
            } else {
                BASS.BASS_ChannelGetAttribute(streamHandle, BASS.BASS_ATTRIB_BITRATE, streamBitRate);
                // Starts the prebuffer polling that leads to playback.
                handler.postDelayed(bufferingTimer, 200);
            }
        }
    }

}
