// Stand-in for the BASS audio library: reads streams over HTTP and files from disk, hands the bytes, tags, channel state and syncs to the caller; no audio output.
package com.un4seen.bass;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BASS {

    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_START = 9;
    private static final int BASS_ERROR_FILEOPEN = 2;
    private static final int BASS_ERROR_POSITION = 7;
    private static final int BASS_ERROR_INIT = 8;
    private static final int BASS_ERROR_NOPLAY = 24;
    private static final int BASS_ERROR_NOTAVAIL = 37;
    private static final int BASS_ERROR_FILEFORM = 41;

    public static final int BASS_CONFIG_BUFFER = 0;
    public static final int BASS_CONFIG_GVOL_STREAM = 5;
    public static final int BASS_CONFIG_NET_TIMEOUT = 11;
    public static final int BASS_CONFIG_NET_BUFFER = 12;
    public static final int BASS_CONFIG_NET_PREBUF = 15;
    public static final int BASS_CONFIG_NET_AGENT = 16;
    public static final int BASS_CONFIG_NET_PLAYLIST = 21;
    public static final int BASS_CONFIG_NET_READTIMEOUT = 37;

    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    private static final int BASS_ACTIVE_PAUSED = 3;

    public static final int BASS_SYNC_END = 2;
    public static final int BASS_SYNC_META = 4;
    public static final int BASS_SYNC_STALL = 6;
    public static final int BASS_SYNC_OGG_CHANGE = 12;

    public static final int BASS_TAG_OGG = 2;
    public static final int BASS_TAG_META = 5;
    /** Asks BASS_ChannelGetTags for a ByteBuffer instead of a String. */
    private static final int BASS_TAG_BYTEBUFFER = 0x10000000;

    public static final int BASS_FILEPOS_END = 2;
    public static final int BASS_FILEPOS_BUFFER = 5;
    public static final int BASS_POS_BYTE = 0;

    public static final int BASS_STREAM_AUTOFREE = 0x40000;
    public static final int BASS_STREAM_BLOCK = 0x100000;
    public static final int BASS_STREAM_STATUS = 0x800000;

    public static final int BASS_ATTRIB_BITRATE = 12;
    public static final int BASS_FX_DX8_PARAMEQ = 7;

    /** Bytes per second of a 128 kbit/s stream, used when a stream names no bit rate. */
    private static final int DEFAULT_BYTE_RATE = 16000;
    private static final int[] MPEG1_L3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_L3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    /** Carries an attribute's value back to the caller. */
    public static class FloatValue {
        public float value;
    }

    public static class BASS_DX8_PARAMEQ {
        public float fCenter;
        public float fBandwidth;
        public float fGain;
    }

    private static final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
    private static final Map<Integer, Object> effects = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> config = new ConcurrentHashMap<>();
    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    private static final Timer timer = new Timer("BASS", true);
    private static volatile boolean initialized;
    private static volatile String agent;
    private static volatile int error;

    private static final class Sync {
        final int handle, type;
        final SYNCPROC proc;
        final Object user;

        Sync(int handle, int type, SYNCPROC proc, Object user) {
            this.handle = handle;
            this.type = type;
            this.proc = proc;
            this.user = user;
        }
    }

    /** A channel plays in real time: its position runs on the clock from the moment it was started. */
    private static class Channel {
        final int handle = nextHandle.getAndIncrement();
        final List<Sync> syncs = new CopyOnWriteArrayList<>();
        int byteRate = DEFAULT_BYTE_RATE;
        /** The bit rate of the first MPEG audio frame header, in kbit/s; 0 when none was found. */
        int kbps;
        long length;
        long position;
        long startedAt;
        volatile int state = BASS_ACTIVE_STOPPED;
        volatile boolean freed;
        TimerTask endTask;

        synchronized long position() {
            long now = state == BASS_ACTIVE_PLAYING
                    ? position + (System.currentTimeMillis() - startedAt) * byteRate / 1000 : position;
            return Math.min(now, length);
        }

        synchronized void play() {
            position = position();
            startedAt = System.currentTimeMillis();
            state = BASS_ACTIVE_PLAYING;
            scheduleEnd();
        }

        synchronized void hold(int newState) {
            position = position();
            state = newState;
            if (endTask != null) {
                endTask.cancel();
            }
        }

        /** A file's end comes when its length has been played; a net stream ends with its download. */
        void scheduleEnd() {
            if (endTask != null) {
                endTask.cancel();
            }
            endTask = new TimerTask() {
                @Override
                public void run() {
                    end();
                }
            };
            timer.schedule(endTask, Math.max(0, (length - position) * 1000 / byteRate));
        }

        void end() {
            if (!freed) {
                hold(BASS_ACTIVE_STOPPED);
                fire(BASS_SYNC_END, 0);
            }
        }

        void fire(int type, int data) {
            for (Sync sync : syncs) {
                if (sync.type == type && !freed) {
                    sync.proc.SYNCPROC(sync.handle, handle, data, sync.user);
                }
            }
        }

        void free() {
            freed = true;
            hold(BASS_ACTIVE_STOPPED);
        }
    }

    private static final class NetStream extends Channel {
        final HttpURLConnection connection;
        final InputStream in;
        final DOWNLOADPROC proc;
        final Object user;
        final boolean autoFree;
        volatile long received;
        volatile byte[] meta;

        /** Reads the start of the stream, as BASS does before it returns, for its first frame header. */
        NetStream(HttpURLConnection connection, int flags, DOWNLOADPROC proc, Object user) throws IOException {
            this.connection = connection;
            this.in = new BufferedInputStream(connection.getInputStream());
            String metaInt = connection.getHeaderField("icy-metaint");
            byte[] head = new byte[metaInt == null ? 4096 : Math.min(4096, Integer.parseInt(metaInt.trim()))];
            in.mark(head.length);
            kbps = frameKbps(head, in.readNBytes(head, 0, head.length));
            in.reset();
            this.proc = proc;
            this.user = user;
            this.autoFree = (flags & BASS_STREAM_AUTOFREE) != 0;
            String icyBr = connection.getHeaderField("icy-br");
            if (kbps > 0) {
                byteRate = kbps * 125;
            } else if (icyBr != null && icyBr.trim().matches("\\d+")) {
                byteRate = Integer.parseInt(icyBr.trim()) * 125;
            }
            length = Long.MAX_VALUE / 2;
        }

        @Override
        synchronized void play() {
            position = position();
            startedAt = System.currentTimeMillis();
            state = BASS_ACTIVE_PLAYING;
        }

        long bufferSize() {
            return (long) getConfig(BASS_CONFIG_NET_BUFFER, 5000) * byteRate / 1000;
        }

        /** Reads the stream, takes the ICY metadata blocks out of it and hands the sound bytes on. */
        void download() {
            try (InputStream in = this.in) {
                String metaInt = connection.getHeaderField("icy-metaint");
                int interval = metaInt == null ? 0 : Integer.parseInt(metaInt.trim());
                byte[] buffer = new byte[4096];
                int untilMeta = interval;
                while (!freed) {
                    int n = in.read(buffer, 0, interval > 0 ? Math.min(buffer.length, untilMeta) : buffer.length);
                    if (n < 0) {
                        break;
                    }
                    received += n;
                    if (proc != null) {
                        proc.DOWNLOADPROC(ByteBuffer.wrap(buffer, 0, n), n, user);
                    }
                    if (interval > 0 && (untilMeta -= n) == 0) {
                        readMeta(in);
                        untilMeta = interval;
                    }
                }
            } catch (IOException | RuntimeException e) {
                // A broken or timed-out connection ends the stream like its end does.
            }
            if (!freed) {
                if (proc != null) {
                    proc.DOWNLOADPROC(null, 0, user);
                }
                end();
                if (autoFree) {
                    BASS_StreamFree(handle);
                }
            }
        }

        private void readMeta(InputStream in) throws IOException {
            int size = in.read() * 16;
            byte[] block = new byte[Math.max(size, 0)];
            for (int read = 0; read < block.length; ) {
                int n = in.read(block, read, block.length - read);
                if (n < 0) {
                    throw new IOException("end of stream in metadata");
                }
                read += n;
            }
            int end = block.length;
            while (end > 0 && block[end - 1] == 0) {
                end--;
            }
            // A block that repeats the last title is no new metadata.
            byte[] received = java.util.Arrays.copyOf(block, end);
            if (end > 0 && !java.util.Arrays.equals(received, meta)) {
                meta = received;
                fire(BASS_SYNC_META, 0);
            }
        }
    }

    private static int getConfig(int option, int defaultValue) {
        Integer value = config.get(option);
        return value == null ? defaultValue : value;
    }

    private static Channel channel(int handle) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            error = BASS_ERROR_HANDLE;
        }
        return channel;
    }

    private static boolean fail(int code) {
        error = code;
        return false;
    }

    /**
     * Ignores its arguments and succeeds even on a second call, unlike BASS, which fails with
     * BASS_ERROR_ALREADY when the device is already initialized.
     */
    public static boolean BASS_Init(int device, int freq, int flags) {
        initialized = true;
        return true;
    }

    /**
     * Returns true even when BASS_Init was never called, whereas BASS fails with BASS_ERROR_INIT
     * then.
     */
    public static boolean BASS_Free() {
        for (Integer handle : channels.keySet()) {
            BASS_StreamFree(handle);
        }
        initialized = false;
        return true;
    }

    public static boolean BASS_SetConfig(int option, int value) {
        config.put(option, value);
        return true;
    }

    /**
     * Options never set give 0, except the stream volume's 10000, whereas BASS reports its own
     * defaults, such as 5000 for BASS_CONFIG_NET_TIMEOUT and BASS_CONFIG_NET_BUFFER.
     */
    public static int BASS_GetConfig(int option) {
        return getConfig(option, option == BASS_CONFIG_GVOL_STREAM ? 10000 : 0);
    }

    /**
     * Every option except the user agent is accepted and dropped.
     */
    public static boolean BASS_SetConfigPtr(int option, Object value) {
        if (option == BASS_CONFIG_NET_AGENT) {
            agent = value == null ? null : value.toString();
        }
        return true;
    }

    /** There are no add-ons here: no file is a plugin. */
    public static int BASS_PluginLoad(String file, int flags) {
        error = BASS_ERROR_FILEFORM;
        return 0;
    }

    /**
     * Succeeds for any handle, even one BASS_PluginLoad never returned, whereas BASS fails with
     * BASS_ERROR_HANDLE for an unknown plugin.
     */
    public static boolean BASS_PluginFree(int handle) {
        return true;
    }

    /**
     * Connects at once. With BASS_STREAM_STATUS the status line and headers go to the callback
     * first, as one '\0'-separated block of length 0; the sound bytes follow from a download thread.
     */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        if (!initialized) {
            error = BASS_ERROR_INIT;
            return 0;
        }
        NetStream stream;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(getConfig(BASS_CONFIG_NET_TIMEOUT, 5000));
            connection.setReadTimeout(getConfig(BASS_CONFIG_NET_READTIMEOUT, 0));
            connection.setRequestProperty("Icy-MetaData", "1");
            if (agent != null) {
                connection.setRequestProperty("User-Agent", agent);
            }
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                error = BASS_ERROR_FILEOPEN;
                return 0;
            }
            stream = new NetStream(connection, flags, proc, user);
        } catch (IOException | RuntimeException e) {
            error = BASS_ERROR_FILEOPEN;
            return 0;
        }
        if ((flags & BASS_STREAM_STATUS) != 0 && proc != null) {
            StringBuilder headers = new StringBuilder();
            for (int i = 0; stream.connection.getHeaderField(i) != null; i++) {
                String key = stream.connection.getHeaderFieldKey(i);
                headers.append(key == null ? "" : key + ": ").append(stream.connection.getHeaderField(i)).append('\0');
            }
            proc.DOWNLOADPROC(ByteBuffer.wrap(headers.toString().getBytes(StandardCharsets.ISO_8859_1)), 0, user);
        }
        channels.put(stream.handle, stream);
        Thread thread = new Thread(stream::download, "BASS download " + stream.handle);
        thread.setDaemon(true);
        thread.start();
        return stream.handle;
    }

    /** A file plays for its size at the bit rate of its first MPEG audio frame header. */
    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        if (!initialized) {
            error = BASS_ERROR_INIT;
            return 0;
        }
        File source = new File(file);
        Channel channel = new Channel();
        try (InputStream in = new FileInputStream(source)) {
            byte[] head = new byte[4096];
            channel.kbps = frameKbps(head, in.read(head));
            if (channel.kbps > 0) {
                channel.byteRate = channel.kbps * 125;
            }
        } catch (IOException e) {
            error = BASS_ERROR_FILEOPEN;
            return 0;
        }
        channel.length = (length > 0 ? length : source.length() - offset);
        channels.put(channel.handle, channel);
        return channel.handle;
    }

    public static boolean BASS_StreamFree(int handle) {
        Channel channel = channels.remove(handle);
        if (channel == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        channel.free();
        if (channel instanceof NetStream) {
            ((NetStream) channel).connection.disconnect();
        }
        return true;
    }

    /** For a net stream, the end is the size of the download buffer and the buffer fills as bytes arrive. */
    public static long BASS_StreamGetFilePosition(int handle, int mode) {
        Channel channel = channel(handle);
        if (!(channel instanceof NetStream)) {
            return channel == null ? -1 : mode == BASS_FILEPOS_END ? channel.length : channel.position();
        }
        NetStream stream = (NetStream) channel;
        long size = Math.max(1, stream.bufferSize());
        return mode == BASS_FILEPOS_END ? size : Math.min(stream.received, size);
    }

    /** Tracker modules are not read here. */
    public static int BASS_MusicLoad(String file, long offset, int length, int flags, int freq) {
        error = BASS_ERROR_FILEFORM;
        return 0;
    }

    public static boolean BASS_MusicFree(int handle) {
        return fail(BASS_ERROR_HANDLE);
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        if (restart) {
            channel.position = 0;
        }
        channel.play();
        return true;
    }

    public static boolean BASS_ChannelPause(int handle) {
        Channel channel = channel(handle);
        if (channel == null || channel.state != BASS_ACTIVE_PLAYING) {
            return channel != null && fail(BASS_ERROR_NOPLAY);
        }
        channel.hold(BASS_ACTIVE_PAUSED);
        return true;
    }

    public static boolean BASS_ChannelStop(int handle) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        channel.hold(BASS_ACTIVE_STOPPED);
        return true;
    }

    public static int BASS_ChannelIsActive(int handle) {
        Channel channel = channel(handle);
        return channel == null ? BASS_ACTIVE_STOPPED : channel.state;
    }

    /** BASS_TAG_META gives the last ICY metadata block ("StreamTitle='…';"); there are no OGG tags. */
    public static Object BASS_ChannelGetTags(int handle, int tags) {
        Channel channel = channel(handle);
        byte[] meta = channel instanceof NetStream ? ((NetStream) channel).meta : null;
        if ((tags & ~BASS_TAG_BYTEBUFFER) != BASS_TAG_META || meta == null) {
            error = BASS_ERROR_NOTAVAIL;
            return null;
        }
        return (tags & BASS_TAG_BYTEBUFFER) != 0 ? ByteBuffer.wrap(meta.clone())
                : new String(meta, StandardCharsets.ISO_8859_1);
    }

    /**
     * The param is ignored, and only BASS_SYNC_END and BASS_SYNC_META ever fire: BASS_SYNC_STALL
     * and BASS_SYNC_OGG_CHANGE syncs are kept but never called, unlike BASS, which calls them when
     * a stream stalls or a new logical bitstream begins.
     */
    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Channel channel = channel(handle);
        if (channel == null) {
            return 0;
        }
        int sync = nextHandle.getAndIncrement();
        channel.syncs.add(new Sync(sync, type, proc, user));
        return sync;
    }

    /** Effects keep their parameters; with no output there is nothing to apply them to. */
    public static int BASS_ChannelSetFX(int handle, int type, int priority) {
        if (channel(handle) == null) {
            return 0;
        }
        int fx = nextHandle.getAndIncrement();
        effects.put(fx, new BASS_DX8_PARAMEQ());
        return fx;
    }

    public static boolean BASS_FXSetParameters(int handle, Object params) {
        if (!effects.containsKey(handle) || params == null) {
            return fail(BASS_ERROR_HANDLE);
        }
        // The effect takes the values, as BASS copies them: later changes to the caller's object are not seen.
        BASS_DX8_PARAMEQ given = (BASS_DX8_PARAMEQ) params, kept = new BASS_DX8_PARAMEQ();
        kept.fCenter = given.fCenter;
        kept.fBandwidth = given.fBandwidth;
        kept.fGain = given.fGain;
        effects.put(handle, kept);
        return true;
    }

    /**
     * The mode is ignored, and the byte position comes back whatever mode is asked for.
     */
    public static long BASS_ChannelGetPosition(int handle, int mode) {
        Channel channel = channel(handle);
        return channel == null ? -1 : channel.position();
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel channel = channel(handle);
        if (channel == null) {
            return false;
        }
        if (pos < 0 || pos > channel.length) {
            return fail(BASS_ERROR_POSITION);
        }
        synchronized (channel) {
            channel.position = pos;
            channel.startedAt = System.currentTimeMillis();
            if (channel.state == BASS_ACTIVE_PLAYING && !(channel instanceof NetStream)) {
                channel.scheduleEnd();
            }
        }
        return true;
    }

    /**
     * Lengths and positions here count file bytes at the compressed bit rate, whereas BASS counts
     * decoded sample bytes, so a 128 kbit/s file advances 16000 bytes a second here rather than at
     * its decoded rate.
     */
    public static long BASS_ChannelGetLength(int handle, int mode) {
        Channel channel = channel(handle);
        return channel == null ? -1 : channel.length;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        Channel channel = channel(handle);
        return channel == null || pos < 0 ? -1 : (double) pos / channel.byteRate;
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        Channel channel = channel(handle);
        return channel == null ? -1 : (long) (pos * channel.byteRate);
    }

    /** The bit rate is that of the channel's first MP3 frame header; no other attribute is available. */
    public static boolean BASS_ChannelGetAttribute(int handle, int attrib, FloatValue value) {
        Channel channel = channel(handle);
        if (channel == null || attrib != BASS_ATTRIB_BITRATE || channel.kbps == 0) {
            return channel != null && fail(BASS_ERROR_NOTAVAIL);
        }
        value.value = channel.kbps;
        return true;
    }

    /** The bit rate in kbit/s of the first MPEG Layer III frame header among the first n bytes, or 0. */
    private static int frameKbps(byte[] head, int n) {
        for (int i = 0; i + 2 < n; i++) {
            if ((head[i] & 0xFF) == 0xFF && (head[i + 1] & 0xE6) == 0xE2) {
                int index = (head[i + 2] & 0xF0) >> 4;
                int kbps = index < 15 ? ((head[i + 1] & 0x08) != 0 ? MPEG1_L3_KBPS : MPEG2_L3_KBPS)[index] : 0;
                if (kbps > 0) {
                    return kbps;
                }
            }
        }
        return 0;
    }

    /**
     * One code is shared by all threads, and a successful call leaves the last failure in place,
     * whereas BASS keeps a code per thread and sets BASS_OK on success.
     */
    public static int BASS_ErrorGetCode() {
        return error;
    }
}
