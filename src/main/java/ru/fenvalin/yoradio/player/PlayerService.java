/*
 * Plays radio streams through BASS as a foreground media service, and can instead play saved
 * recordings through TrackPlayback. A PlayCommand or session command loads a detached Realm copy
 * of a station, requests audio focus and passes the stream URL for the chosen quality to
 * BassPlayer. BassPlayer callbacks go to setPlayerState, which posts a sticky PlayerStateEvent,
 * updates the session, the notification and the widgets. The session type, RADIO or RECORDS,
 * decides which mode may write session state and notifications. One main-thread Handler runs both
 * the limited reconnect attempts and the once-a-second sleep-timer tick.
 */
package ru.fenvalin.yoradio.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import androidx.documentfile.provider.DocumentFile;
import android.text.Html;
import android.text.TextUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.un4seen.bass.BASS;

import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.auth.Priority;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.drawable.DrawableConverter;
import ru.fenvalin.yoradio.events.CleanupRequest;
import ru.fenvalin.yoradio.events.BassChangeBufferSizeEvent;
import ru.fenvalin.yoradio.events.EqualizerEnabledStateEvent;
import ru.fenvalin.yoradio.events.EqualizerEvent;
import ru.fenvalin.yoradio.events.EqualizerResetEvent;
import ru.fenvalin.yoradio.events.LongPair;
import ru.fenvalin.yoradio.events.PlayCommand;
import ru.fenvalin.yoradio.events.PlayRecCommand;
import ru.fenvalin.yoradio.events.PlaybackState;
import ru.fenvalin.yoradio.events.PlayerStateEvent;
import ru.fenvalin.yoradio.events.RecordEvent;
import ru.fenvalin.yoradio.events.RecordLoadCommandEvent;
import ru.fenvalin.yoradio.events.RecordStateEvent;
import ru.fenvalin.yoradio.events.RecordsProviderEvent;
import ru.fenvalin.yoradio.events.RecordsUpdateMetadataEvent;
import ru.fenvalin.yoradio.events.RecordsUpdatePlaybackStateEvent;
import ru.fenvalin.yoradio.events.SeekToRecordPositionCommand;
import ru.fenvalin.yoradio.events.SleepTimer;
import ru.fenvalin.yoradio.events.Sources;
import ru.fenvalin.yoradio.events.StopEvent;
import ru.fenvalin.yoradio.events.StreamQualityChangedEvent;
import ru.fenvalin.yoradio.events.TimestampEvent;
import ru.fenvalin.yoradio.events.VolumeChangedEvent;
import ru.fenvalin.yoradio.events.VolumeCommand;
import ru.fenvalin.yoradio.record.Record;
import ru.fenvalin.yoradio.record.TrackPlayback;
import ru.fenvalin.yoradio.record.TrackPlaybackImpl;
import ru.fenvalin.yoradio.util.Extensions;
import ru.fenvalin.yoradio.util.FileUtils;
import ru.fenvalin.yoradio.util.GlideApp;
import ru.fenvalin.yoradio.util.MediaNotificationManager;
import ru.fenvalin.yoradio.util.MediaSessionHelper;
import ru.fenvalin.yoradio.util.PlayerStateConverter;
import ru.fenvalin.yoradio.util.RecordsPlaybackHelper;
import ru.fenvalin.yoradio.util.Xor;

import timber.log.Timber;

import static ru.fenvalin.yoradio.player.PlayerState.STOPPED_OUT_OF_ERROR;

/**
 * Background service that plays radio streams through BASS, records them, plays saved records and
 * runs the sleep timer. Control arrives through EventBus and through the commands and transport
 * controls of its media session, which MediaBrowser clients reach by binding to it.
 */
public class PlayerService extends MediaBrowserServiceCompat {

    /**
     * Volume levels given to BassPlayer and TrackPlayback: muted, full, and the level the focus
     * listener lowers to when another app asks to duck.
     */
    public static final int VOLUME_MUTE = 0;
    public static final int VOLUME_FULL = 10000;
    public static final int VOLUME_DUCK = 3000;

    //Количество переодключений в случае потери связи
    private static final int MAX_RETRY = 9;
    //Задержка перед переподключением в случае потери связи
    private static final int RETRY_DELAY = 2000;

    /**
     * During the last this many milliseconds of the sleep timer, each tick scales the saved volume
     * by msSleepLeft / threshold.
     */
    private static final long MS_SLEEP_VOLUME_DOWN_THRESHOLD = 15_000;

    /**
     * Opened on the main thread in onCreate and closed in onDestroy. Station lookups run on it,
     * and the result is copied out so radioRealm does not depend on this instance.
     */
    private Realm realm;

    /**
     * Null when building the helper in onCreate threw, so most uses check it before touching the
     * session.
     */
    @Nullable
    private MediaSessionHelper mediaSessionHelper;
    private NotificationManager notificationManager;

    /**
     * Unmanaged copy of the current station, or null when the last lookup found nothing. Play,
     * notifications and recording all need it to be set.
     */
    private OwnStationRealm radioRealm;
    /**
     * Changed only by a successful lookup. A PlayRecCommand zeroes it, so a later radio command
     * counts as a station change.
     */
    private long radioId;
    /**
     * Notification artwork. Each station change clears it, and Glide or the generated icon fills
     * it later; both redraw the notification when they do.
     */
    private Bitmap radioScaledLogo;

    /**
     * Last state given to setPlayerState. IDLE and STOPPED_OUT_OF_ERROR mean the stream is already
     * closed, which stop(), the receivers, the focus listener and the sleep timer all test.
     */
    private PlayerState playerState;

    /**
     * Volume to restore. VolumeCommand sets it, and it is saved from bassPlayer when a sleep timer
     * starts and on a transient focus loss. Stop, timer end and focus regain apply it again.
     */
    private int playerVolume;

    /**
     * Reconnect attempts used since the last successful start. onPlaybackStarted and every
     * PlayCommand reset it, and waitAndRetry stops playback once it reaches MAX_RETRY.
     */
    private int retry;
    private EventBus eventBus;
    /**
     * Last buffering percentage reported by BassPlayer. A value of -1 selects the indeterminate
     * buffering text.
     */
    private int bufferingProgress;
    /**
     * Track title from the stream metadata with HTML stripped. It is null after a station change
     * and feeds both the PLAYING text and record file names.
     */
    private String streamTrackTitle;

    private AudioManager audioManager;

    private BassPlayer bassPlayer;

    /**
     * Arrays.hashCode of the last Sources array. A repeated sticky Sources event with equal files
     * then neither rebuilds the playlist nor resets the index.
     */
    private int filesPlaylistHasCode;
    private MediaNotificationManager mediaNotificationManager;

    // Wifi lock that we hold when streaming files from the internet, in order to prevent the
    // device from shutting off the Wifi radio
    private WifiManager.WifiLock wifiLock;
    // Partial wakelock that we hold during playback, in order to prevent the CPU from going off.
    private PowerManager.WakeLock cpuLock;
    // Dim wakelock that we hold during playback, in order to prevent the screen from turning off.
    private PowerManager.WakeLock screenLock;

    private TrackPlayback recordsPlayback;
    /**
     * The same list object is cleared and refilled on each new Sources event, and it is the object
     * posted in RecordsProviderEvent.
     */
    private List<Record> recordsPlaylist;
    /**
     * Index of the current record; -1 means no record is current, and handleRecordPlayRequest
     * turns it into 0.
     */
    private int recordsCurrentIndexOnPlaylist;
    /**
     * Record marked by a REMOVE_PREVIOUSLY cleanup request, which onCompletion skips. REMOVE_FINAL
     * and CANCEL set it back to -1.
     */
    private int recordsRemovePreviouslyIndex;

    private ConnectivityManager connectivityManager;
    /**
     * Network type saved when play() starts. The connectivity receiver restarts the stream when
     * the connected network is of a different type.
     */
    private int activeNetworkType;

    /**
     * Sleep timer total and time left in milliseconds. Each tick lowers the time left by 1000.
     */
    private long msSleepTotal;
    private long msSleepLeft;
    /**
     * Interval in milliseconds between the LongPair tick posts.
     */
    private float msSleepDelay;
    /**
     * Created on the main thread where the service starts, so its runnables run there. Reconnect
     * runnables and sleepTickTask share it, so clearRetryHandler also cancels a running sleep
     * timer.
     */
    private Handler handler = new Handler();

    /**
     * Set by BassChangeBufferSizeEvent. The next play() frees and reinitialises BASS so the new
     * buffer lengths apply, then clears the flag.
     */
    private boolean changeBufferSize = false;

    /**
     * Stream priority used by the last play or resume. A StreamQualityChangedEvent with another
     * value restarts a playing stream.
     */
    private Priority currentQuality = null;

    /**
     * Builds everything the handlers use: the session, notifications, locks, connectivity
     * receiver, BASS with its plugins, then both players at the saved volume. Registering with
     * EventBus comes last, so sticky events posted before the service existed are only delivered
     * once bassPlayer and recordsPlayback are ready.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void onCreate() {
        super.onCreate();
        Timber.w("AUTOPLAY RadioService.onCreate()");

        realm = Realm.getDefaultInstance();
        eventBus = EventBus.getDefault();

        // If this fails, mediaSessionHelper stays null and no session token is set, but the
        // service keeps running.
        try {
            mediaSessionHelper = new MediaSessionHelper(this) {
                @Override
                protected void onCommand(@NonNull String command, @Nullable Bundle extras) {
                    onSessionCommand(command, extras);
                }
            };
            // Controllers read the state and metadata at once, so both are set before any station.
            mediaSessionHelper.setPlaybackState(buildRadioPlaybackState(PlayerState.IDLE, 0));
            // Title and artist are null here because no station is loaded yet; the ids and bit
            // rate take their current values.
            mediaSessionHelper.setMetaData(buildRadioMetadata(null, null, null));
            setSessionToken(mediaSessionHelper.getSessionToken());
        } catch (Exception e) {
            Timber.wtf(e, "Ошибка инициализации Media Session Helper");
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The dummy notification appears at once. The callback removes it when a radio,
        // sleep-timer or record notification is delivered.
        mediaNotificationManager = new MediaNotificationManager(this, mediaNotificationCallback);
        mediaNotificationManager.startNotification();
        mediaNotificationManager.createDummyNotification();

        // Create the Wifi lock (this does not acquire the lock, this just creates it)
        wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "yotuner:RadioService_Lock_WifiHiPerf");
        // Not reference counted, so a single release drops the lock however many times play() took
        // it. The two wake locks below are set up the same way.
        wifiLock.setReferenceCounted(false);

        PowerManager powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        // Create the Wake locks (these do not acquire the locks, this just creates them)
        cpuLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "yotuner:RadioService_Lock_CPU");
        cpuLock.setReferenceCounted(false);

        //noinspection deprecation
        screenLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "yotuner:RadioService_Lock_Screen");
        // ON_AFTER_RELEASE keeps the screen lit for a short while after release instead of turning
        // it off at once.
        screenLock.setReferenceCounted(false);

        // Stays registered for the whole lifetime of the service and is unregistered in onDestroy.
        // It only acts while the stream is buffering or playing.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // With the max-volume setting on, the system music volume is set to its maximum once at
        // start. The player's own volume still scales the output.
        if (RadioApp.getInstance().isUseVolumeMax()) {
            //устанавливаем системную громкость
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    0
            );
        }

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Runs before bassPlayer exists. If BASS fails to initialise, onError sees a null
        // bassPlayer and skips stop(), posting STOPPED_OUT_OF_ERROR. The IDLE set at the end of
        // onCreate then replaces that state.
        initBass();

        bassPlayer = new BassPlayer(playbackListener, recordingListener);
        playerVolume = RadioApp.getInstance().getPlayerVolume();
        bassPlayer.setVolume(playerVolume);

        recordsPlayback = new TrackPlaybackImpl(this);
        recordsPlayback.setCallback(recordsPlaybackCallback);
        recordsPlayback.init();
        recordsPlayback.setVolume(playerVolume);

        recordsPlaylist = new ArrayList<>();
        // The playlist is still empty here, so the first records state offers only ACTION_PLAY.
        updateRecordsPlaybackState(false);

        // No station is loaded yet, so this posts the text-only form of PlayerStateEvent and shows
        // no notification.
        setPlayerState(PlayerState.IDLE, false);
        eventBus.register(this);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Media button intents sent to the service go to the session, which turns them into
        // transport-control callbacks.
        if(mediaSessionHelper != null) {
            MediaButtonReceiver.handleIntent(mediaSessionHelper.getSession(), intent);
        }
        return START_NOT_STICKY; //если процесс будет прибит системой, то сервис тоже будет остановлен
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every caller gets the same non-null root, so no client is refused.
        return new BrowserRoot("root", null);
    }

    /**
     * Clients bind for the session only; the service browses no media.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    /**
     * Custom commands of the program's media controllers (com.vk.sdk.SdkUtils and PlayerFragment).
     * play_by_radio_id without when_ready loads the station and leaves it stopped.
     */
    private void onSessionCommand(@NonNull String command, @Nullable Bundle extras) {
        // Missing extras are read from Bundle.EMPTY, so absent keys give 0 or false; a play
        // request without radio_id asks for station 0.
        Bundle args = extras != null ? extras : Bundle.EMPTY;
        switch (command) {
            case "play_by_radio_id":
                if (args.getBoolean("when_ready")) {
                    // Takes the same path as a PlayCommand event: record playback stops, retries
                    // reset and focus is requested.
                    onCommand(new PlayCommand(args.getLong("radio_id")));
                } else if (radioId != args.getLong("radio_id")) {
                    // Record playback and the stream stop first, then the station loads and IDLE
                    // is posted with a notification, so the new station shows as ready but silent.
                    handleRecordStopRequest(true, false);
                    onEvent(new StopEvent());
                    mediaSessionHelper.setType(MediaSessionHelper.Type.RADIO);
                    loadStation(args.getLong("radio_id"));
                    setPlayerState(PlayerState.IDLE, true);
                }
                break;
            case "set_volume":
                onEvent(new VolumeCommand(args.getInt("volume")));
                break;
            case "equalizer_set_enabled":
                onEvent(new EqualizerEnabledStateEvent(args.getBoolean("equalizer_is_enabled")));
                break;
            case "equalizer_update_gain":
                onEvent(new EqualizerEvent(args.getInt("equalizer_freq"), args.getInt("equalizer_gain")));
                break;
            case "equalizer_reset":
                onEvent(new EqualizerResetEvent());
                break;
            default:
                Timber.w("Неизвестная команда сессии: %s", command);
        }
    }

    /**
     * Static hooks for other code in this package: set the logo, redraw the notification, or reach
     * the session controller without opening the private fields.
     */
    static void setLogoBitmap(PlayerService service, Bitmap bitmap) {
        service.radioScaledLogo = bitmap;
    }

    static void updateNotification(PlayerService service) {
        service.showRadioNotification();
    }

    static MediaControllerCompat getMediaController(PlayerService service) {
        return service.mediaSessionHelper.getSession().getController();
    }

    /**
     * Releases resources in a safe order. Pending reconnects and the sleep tick go first so no
     * runnable touches a freed BASS. Then come the players, BASS itself, the session,
     * notifications, locks, the receiver, EventBus and Realm.
     */
    @Override
    public final void onDestroy() {
        Timber.w("RadioService.onDestroy()");

        clearRetryHandler();

        if (bassPlayer != null) {
            bassPlayer.stop();
        }

        if (recordsPlayback != null) {
            recordsPlayback.stop(true);
            recordsPlayback.release();
        }

        releaseBass();

        if (mediaNotificationManager != null) {
            mediaNotificationManager.stopNotification();
        }
        if(mediaSessionHelper != null) {
            mediaSessionHelper.release();
        }

        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        // Leaves the foreground state and removes its notification.
        stopForeground(true);

        releaseWifiLock();
        releaseCpuLock();
        releaseScreenOnLock();

        unregisterReceiver(connectivityReceiver);
        eventBus.unregister(this);

        try {
            if (!realm.isClosed()) {
                realm.close();
            }
        } catch (Exception e) {
            Timber.e(e, "Сервис попытался закрыть экземпляр Realm, открытый в другом потоке");
        }

        // The Builder here makes a default configuration, so the log shows how many instances of
        // the default Realm are still open.
        Timber.i("Realms opened: %s", Realm.getGlobalInstanceCount(new RealmConfiguration.Builder().build()));

    }

    /**
     * Receives finished notifications. Radio and record notifications make the service foreground
     * and remove the dummy. A sleep-timer notification is only posted through NotificationManager
     * and also removes the dummy.
     */
    private final MediaNotificationManager.Callback mediaNotificationCallback
            = new MediaNotificationManager.Callback() {
        @Override
        public void onNotificationNotify(@NonNull MediaNotificationManager.Type type,
                                         int id, @NonNull Notification notification) {

            Timber.d("onNotificationNotify");
            switch (type) {
                case RADIO:
                    startForeground(id, notification);
                    mediaNotificationManager.removeDummyNotification();
                    break;
                case SLEEP_TIMER:
                    if (notificationManager != null) {
                        notificationManager.notify(id, notification);
                    }
                    mediaNotificationManager.removeDummyNotification();
                    break;
                case RECORD:
                    startForeground(id, notification);
                    mediaNotificationManager.removeDummyNotification();
                    break;
                default:
                    // Any other type becomes the foreground notification, and the dummy stays.
                    startForeground(id, notification);
                    break;
            }
        }

        // Posts the notification through NotificationManager under the same id instead of calling
        // startForeground.
        @Override
        public void onStopForeground(@NonNull MediaNotificationManager.Type type,
                                     int id, @NonNull Notification notification) {
            Timber.d("onStopForeground");
            if (notificationManager != null) {
                notificationManager.notify(id, notification);
            }
        }

        @Override
        public MediaSessionCompat.Token getSessionToken() {
            return mediaSessionHelper != null ? mediaSessionHelper.getSessionToken() : null;
        }
    };

    //инициализация аудио сервера
    private void initBass() {
        // Opens the default output device (-1) at 44100 Hz with no flags. On failure, the error
        // listener is told, and no configuration or plugins are loaded.
        if (!BASS.BASS_Init(-1, 44100, 0)) {
            Timber.e("BASS " + "Ошибка инициализации аудиоустройства");
            playbackListener.onError("Ошибка инициализации аудиоустройства", false);
            return;
        } else {
            //инициализация настроек
            RadioApp app = RadioApp.getInstance();
            int bufferNetwork = app.getNetworkBufferLength();
            int bufferAudio = app.getOutBufferLength();
            // Timeouts, prebuffer, playlist handling and user agent come from BassPlayer
            // constants, and both buffer lengths come from app settings. play() runs this method
            // again when changeBufferSize is set, so changed lengths apply to the next stream.
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_TIMEOUT, BassPlayer.CONNECT_TIMEOUT);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_READTIMEOUT, BassPlayer.READ_TIMEOUT);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PLAYLIST, BassPlayer.PROCESS_PLAYLISTS);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_BUFFER, bufferNetwork);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, BassPlayer.NET_PREBUFFER);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_BUFFER, bufferAudio);
            BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_AGENT, BassPlayer.USER_AGENT);

            Timber.i("BASS " + "Инициализация размеров буферов: " +
                            "Буфер принятых с сервера данных = %d, " +
                            "Буфера устройства вывода звука = %d",
                    bufferNetwork, bufferAudio
            );
        }

        //загружаем плагины
        StringBuilder builder = new StringBuilder();
        // Every file in the app's native library directory is offered to BASS_PluginLoad. Files
        // that are not plugins return 0 and are left out of the logged list.
        String nativePath = getApplicationInfo().nativeLibraryDir;
        File nativeFile = new File(nativePath);
        String libs[] = nativeFile.list();
        for (String lib : libs) {
            int addonHandle = BASS.BASS_PluginLoad(
                    nativePath + File.separator + lib,
                    0
            );
            if (addonHandle != 0) {
                builder.append(lib).append(", ");
            }
        }
        Timber.v("BASS " + "Загружены плагины: %s", builder.toString());
    }

    /**
     * Besides onDestroy, play() calls this before initBass to rebuild BASS with new buffer sizes.
     * The device is freed before the plugins.
     */
    private void releaseBass() {
        BASS.BASS_Free();
        BASS.BASS_PluginFree(0); // free all plugins
    }

    /**
     * Removes every pending callback on handler, which includes the sleep-timer tick as well as
     * queued reconnects.
     */
    private void clearRetryHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    //==============================================================================================
    // Messages
    //==============================================================================================
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCommand(PlayCommand command) {
        // Sticky, so a command posted before the service registered still arrives. Removing it
        // stops a later registration from replaying the same command.
        eventBus.removeStickyEvent(command);
        // Record playback stops before the radio takes over the session, without an error state.
        handleRecordStopRequest(true, false);

        if (mediaSessionHelper != null) {
            mediaSessionHelper.setType(MediaSessionHelper.Type.RADIO);
        }

        // Each new command starts with the full MAX_RETRY reconnect allowance.
        retry = 0;
        requestFocusAndPlay(command.radioId);

        RadioApp.getInstance().clearAutoplayOnStart(); // Для автоплэя

    }

    /**
     * Autoplay of the last station (RadioApp.startAutoplay) runs as a play command.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCommand(TimestampEvent event) {
        // The event's timestamp field is used as the station id.
        eventBus.removeStickyEvent(event);
        onCommand(new PlayCommand(event.timestamp));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvent(StopEvent stopEvent) {
        // Runs on the poster's thread. It closes the stream (this does nothing if already closed),
        // ends any recording, posts IDLE with a notification, then drops pending reconnects and
        // the sleep tick.
        stop();//зкрываем стрим
        bassPlayer.stopRecording();
        setPlayerState(PlayerState.IDLE, true);
        clearRetryHandler();
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvent(VolumeCommand volumeCommand) {
        // Saved so the sleep timer, focus regain and stop bring back this level. Both players get
        // it, so radio and records share one volume.
        playerVolume = volumeCommand.volume;

        //громкость стрима
        if (bassPlayer != null) {
            bassPlayer.setVolume(volumeCommand.volume);
        }

        //громкость записи
        if (recordsPlayback != null) {
            recordsPlayback.setVolume(playerVolume);
        }
    }

    //==============================================================================================
    // Запись радио
    //==============================================================================================
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvent(RecordEvent recordEvent) {
        processRecordRequest();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvent(SleepTimer sleepEvent) {
        // Both counters start at durationMillis, and msSleepDelay sets how often a LongPair with
        // progress is posted. The first tick runs on the next handler turn.
        if (sleepEvent.action == SleepTimer.Action.START) {
            msSleepLeft = msSleepTotal = sleepEvent.durationMillis;
            msSleepDelay = sleepEvent.millis;
            Timber.v("SLEEP Запускаем таймер сна на %d минут",
                    TimeUnit.MILLISECONDS.toMinutes(msSleepLeft));
            handler.post(sleepTickTask);
            playerVolume = bassPlayer.getVolume(); //в начале КАЖДОГО таймера
            eventBus.postSticky(PlaybackState.started());
        } else if (sleepEvent.action == SleepTimer.Action.STOP) {
            Timber.v("SLEEP Останавливаем таймер сна");
            eventBus.postSticky(PlaybackState.stopped());
            handler.removeCallbacks(sleepTickTask);
            bassPlayer.setVolume(playerVolume);
            if (playerState != PlayerState.IDLE
                    && playerState != STOPPED_OUT_OF_ERROR) {
                showRadioNotification();
            }
        }
    }

    /**
     * Runs once a second on handler. While time is left, it fades the volume and redraws the sleep
     * notification, but only when a stream is open. It posts progress, reschedules itself and
     * subtracts a second. At zero it closes an open stream, restores the volume and posts the
     * final progress and stopped state, without rescheduling.
     */
    private Runnable sleepTickTask = new Runnable() {
        @Override
        public void run() {
            if (msSleepLeft > 0) {

                if (playerState != PlayerState.IDLE
                        && playerState != STOPPED_OUT_OF_ERROR) {

                    if (msSleepLeft <= MS_SLEEP_VOLUME_DOWN_THRESHOLD) {
                        //Если до события таймер сна осталось 15 сек, то понижаем постепенно громкость
                        int vol = (int) ((playerVolume * msSleepLeft) / MS_SLEEP_VOLUME_DOWN_THRESHOLD);
                        Timber.v("SLEEP Снижаем громкость: %s", vol);
                        bassPlayer.setVolume(vol);
                    }

                    //обновляем уведомление
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                            && mediaNotificationManager != null
                            && mediaSessionHelper != null) {

                        mediaNotificationManager.createSleepNotification(
                                msSleepLeft,
                                mediaSessionHelper.getMetaData(),
                                mediaSessionHelper.getPlaybackState()
                        );

                    }
                }

                // Posts when the time left is an exact multiple of the interval. With a total of
                // 300000 and an interval of 60000, progress goes out at 300000, 240000 and so on.
                // An interval of 0 makes the float remainder NaN, so only the final LongPair is
                // posted.
                if (msSleepLeft % msSleepDelay == 0) {
                    eventBus.postSticky(new LongPair(msSleepTotal, msSleepLeft));
                }

                // Rescheduled before the subtraction takes effect. A 1500 ms timer ticks at 1500
                // and 500, and the run that sees -500 takes the stop branch.
                handler.postDelayed(this, 1000);
                msSleepLeft -= 1000;
            } else {
                Timber.v("SLEEP Останавливаем воспроизведение");
                // An already closed stream is left alone, but progress and the stopped state are
                // still posted.
                if (playerState != PlayerState.IDLE
                        && playerState != STOPPED_OUT_OF_ERROR) {
                    stop();
                    bassPlayer.setVolume(playerVolume);
                }
                eventBus.postSticky(new LongPair(msSleepTotal, 0));
                eventBus.postSticky(PlaybackState.stopped());
            }
        }
    };

    //слушатель событий аудио сервера
    private BassPlayer.PlaybackListener playbackListener = new BassPlayer.PlaybackListener() {
        @Override
        public void onBuffering(int progress) {
            // Every progress report posts BUFFERING again with a notification, so the shown
            // percentage follows the stream.
            bufferingProgress = progress;
            setPlayerState(PlayerState.BUFFERING, true);
        }

        @Override
        public void onPlaybackStarted() {
            Timber.i("Воспроизведение началось");
            // A successful start gives back all reconnect attempts.
            retry = 0;
            bufferingProgress = 0;
            setPlayerState(PlayerState.PLAYING, true);
        }

        @Override
        public void onPlaybackStopped() {
            Timber.i("Воспроизведение закончилось");
            setPlayerState(PlayerState.IDLE, true);
        }

        @Override
        public void onError(String error, boolean can_retry) {
            Timber.e("Ошибка медиаплеера: %s. Необходимо переподключиться: %s", error, can_retry);
            // Retries only while a stream should be open; after a StopEvent has set IDLE, a late
            // error counts as final. RETRY is set without a notification, and waitAndRetry's
            // resume then redraws it as BUFFERING.
            if (can_retry && playerState != PlayerState.IDLE) {
                setPlayerState(PlayerState.RETRY, false);
                waitAndRetry(RETRY_DELAY);
            } else {
                // Covers the initBass failure in onCreate, which reports here before bassPlayer
                // exists.
                if (bassPlayer != null) {
                    stop();
                }
                setPlayerState(STOPPED_OUT_OF_ERROR, true);
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onMeta(String meta) {
            //после установки setPlayerState вызовется обновление нотификации

            try {
                //убираем возможный html из метаданных
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Html.fromHtml removes markup and decodes entities. A NullPointerException
                    // during parsing is logged with the station name, and the previous title and
                    // state stay.
                    streamTrackTitle = Html.fromHtml(meta, Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    streamTrackTitle = Html.fromHtml(meta).toString();
                }
                // Sets the current state again so the new title reaches the event, the session
                // metadata and the notification.
                setPlayerState(playerState, true);
            } catch (NullPointerException npe) {
                Crashlytics.log("Ошибка парсинга метаданных: " + radioRealm.getName()
                        + ", " + meta);
                Timber.w(npe, "onMeta: %s", meta);
            }

        }
    };

    /**
     * Turns recorder callbacks into sticky RecordStateEvents, so a screen opened later can still
     * see whether recording is running.
     */
    private RecordingListener recordingListener = new RecordingListener() {

        @Override
        public void recordStarted(long freeSpace) {
            eventBus.postSticky(new RecordStateEvent(RecordStateEvent.State.STARTED, freeSpace));
        }

        @Override
        public void recordStopped(String relativePath) {
            eventBus.postSticky(new RecordStateEvent(RecordStateEvent.State.STOPPED, 0));
            //Добавление в медиа библиотеку
            MediaScannerConnection.scanFile(PlayerService.this, new String[]{relativePath}, null, null);
            // Not sticky: only subscribers present now are asked to reload the record list.
            eventBus.post(new RecordLoadCommandEvent());
        }

        @Override
        public void recordProgress(long free) {
            Timber.i("Сохранено %d байт…", free);
            eventBus.postSticky(new RecordStateEvent(RecordStateEvent.State.IN_PROGRESS, free));
        }

        @Override
        public void recordError(Throwable t) {
            Timber.e(t, "Ошибка во время записи");
            eventBus.postSticky(new RecordStateEvent(RecordStateEvent.State.ERROR, 0));
        }

    };

    //==============================================================================================
    // Слежение за состоянием WIFI
    //==============================================================================================

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored unless the stream is buffering or playing. Losing all connectivity schedules
            // a reconnect after RETRY_DELAY. A connected network of another type than the one
            // play() saw restarts at once with delay 0. Both paths count against MAX_RETRY.
            if (playerState == PlayerState.BUFFERING
                    || playerState == PlayerState.PLAYING) {
                if (intent.hasExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY)
                        && intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    Timber.i("Полностью отсутствует подключение к интернету. Останавливаем воспроизведение…");
                    waitAndRetry(RETRY_DELAY);
                } else {
                    //если произошло переключение с WIFI на 3G или наоборот
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null
                            && activeNetworkInfo.isConnected()
                            && activeNetworkInfo.getType() != activeNetworkType) {
                        Timber.i("Изменился тип сети передачи данных! Перезапускаем воспроизведение…");
                        waitAndRetry(0);
                    }
                }
            }
        }
    };


    //==============================================================================================
    // Постановка блокировок
    //==============================================================================================

    private void acquireWifiLock() {
        // The Wi-Fi lock is taken only when the active network is Wi-Fi at the moment play() runs.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (wifiLock != null && networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            wifiLock.acquire();
        }
    }

    private void releaseWifiLock() {
        if (wifiLock != null) {
            wifiLock.release();
        }
    }

    private void acquireScreenOnLock() {
        RadioApp app = (RadioApp) getApplication();
        // The screen is kept on only when the keep-screen-on setting is enabled.
        if (screenLock != null && app.isKeepScreenOn()) {
            screenLock.acquire();
        }
    }

    private void releaseScreenOnLock() {
        // The isHeld checks mean stop() and onDestroy may both call these release methods.
        if (screenLock != null && screenLock.isHeld()) {
            screenLock.release();
        }
    }

    private void acquireCpuLock() {
        if (cpuLock != null) {
            cpuLock.acquire();
        }
    }

    private void releaseCpuLock() {
        if (cpuLock != null && cpuLock.isHeld()) {
            cpuLock.release();
        }
    }

    //==============================================================================================
    private void setPlayerState(PlayerState playerState, boolean showNotification) {

        // This is where the radio state changes. It updates recording, stores the state, copies it
        // into the session in RADIO mode, posts a sticky PlayerStateEvent, may redraw the
        // notification, and refreshes the widgets. A null argument skips the first three steps but
        // still posts and redraws.
        if (playerState != null) {
            switch (playerState) {
                // Entering PLAYING resumes a paused recording, and an unrecoverable error ends it.
                // Other states leave recording as it is.
                case PLAYING:
                    //Возобновляем запись, если она была на паузе
                    if (bassPlayer != null) {
                        bassPlayer.continueRecording();
                    }
                    break;
                case STOPPED_OUT_OF_ERROR:
                    if (bassPlayer != null) {
                        bassPlayer.stopRecording();
                    }
                    break;
            }

                this.playerState = playerState;

            // In RECORDS mode the radio state stays out of the session, so it cannot overwrite the
            // record playback state there.
            if (mediaSessionHelper != null
                    && mediaSessionHelper.containsType(MediaSessionHelper.Type.RADIO)) {
                mediaSessionHelper.setActive(true);
                mediaSessionHelper.setPlaybackState(
                        buildRadioPlaybackState(playerState, bufferingProgress));
            }

        }

        float bitRate = bassPlayer != null ? bassPlayer.getBitRate() : 0;
        if (radioRealm == null && playerState != STOPPED_OUT_OF_ERROR) {
            // Without a loaded station, the event carries no state or station id, only the text,
            // bit rate and title, unless the station could not be played.
            eventBus.postSticky(new PlayerStateEvent(getPlayerStateText(), bitRate, streamTrackTitle));
        } else {
            // The state in the event is the argument, while the text comes from the stored field;
            // for any non-null argument they are the same state.
            eventBus.postSticky(new PlayerStateEvent(playerState, getPlayerStateText(),
                    radioId, bitRate, streamTrackTitle));
        }
        if (showNotification) {
            showRadioNotification();
        }
        // The single-station widgets redraw with the state and track just published.
        ru.fenvalin.yoradio.appwidgets.SingleStationWidgetProvider.updateAll(this, android.appwidget.AppWidgetManager.getInstance(this));

    }

    private PlaybackStateCompat buildRadioPlaybackState(@NonNull PlayerState playerState,
                                                        long bufferingProgress) {
        // Position is always 0 at speed 1, and only PLAY and PAUSE are offered.
        int state = PlayerStateConverter.toPlaybackStateCompat(playerState);

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setState(state, 0, 1f)
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE);

        // The buffered position carries the buffering percentage, not milliseconds: 40 for 40%, or
        // -1 when indeterminate.
        if (state == PlaybackStateCompat.STATE_BUFFERING) {
            stateBuilder.setBufferedPosition(bufferingProgress);
        }

        return stateBuilder.build();
    }

    private MediaMetadataCompat buildRadioMetadata(@Nullable Bitmap bitmap, @Nullable String title,
                                                   @Nullable String artist) {
        // The station id and bit rate go under app-specific keys. The title key receives the
        // artist argument and the artist key the title argument, so from showRadioNotification the
        // state text is stored as title and the station name as artist.
        return new MediaMetadataCompat.Builder()
                .putLong("ru.fenvalin.yoradio.radio_id", radioId)
                .putLong("ru.fenvalin.yoradio.bit_rate", bassPlayer != null ? (long) bassPlayer.getBitRate() : 0)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, title)
                .build();
    }


    private void showRadioNotification() {
        // Does nothing without a station or outside RADIO mode, so a logo arriving after a switch
        // to records draws nothing. The metadata is rebuilt from the current logo, name and state
        // text, then the notification reads it back from the session.
        if (radioRealm != null
                && mediaSessionHelper != null
                && mediaSessionHelper.containsType(MediaSessionHelper.Type.RADIO)) {
            mediaSessionHelper.setMetaData(buildRadioMetadata(radioScaledLogo,
                    radioRealm.getName(), getPlayerStateText()));
            mediaSessionHelper.setActive(true);
            if (mediaNotificationManager != null && mediaSessionHelper != null) {
                mediaNotificationManager.createRadioNotification(radioId,
                        mediaSessionHelper.getMetaData(),
                        mediaSessionHelper.getPlaybackState());
            }
        }
    }

    private void loadAndScaleRadioLogo(long logoRadioId) {
        // Loads into the shared radioLogoTarget. loadStation clears that target before a new load,
        // which cancels the previous station's request.
        GlideApp.with(this)
                .asBitmap()
                .load(Extensions.getRadioLogoUrl(this, logoRadioId))
                .error(R.drawable.layers_radio_logo_stub_notif)
                .into(radioLogoTarget);
    }


    private SimpleTarget<Bitmap> radioLogoTarget = new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            // Stores the bitmap and redraws the notification with it.
            radioScaledLogo = resource;
            showRadioNotification();
        }

    };

    //Генерация логотипа собственной радиостанции
    @SuppressLint("CheckResult")
    private void generateOwnStationLogo(@NonNull String stationName) {

        // Draws an icon from the station name with size 256 and converts it to a bitmap on the
        // computation scheduler. The result is handled on the main thread, where it replaces the
        // logo and redraws.
        DrawableConverter.createIcon(this, stationName, 256)
                .flatMap(new Function<Drawable, SingleSource<Bitmap>>() {
                    @Override
                    public SingleSource<Bitmap> apply(Drawable drawable) throws Exception {
                        return DrawableConverter.toBitmapSingle(drawable);
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Bitmap>() {
                    @Override
                    public void onSuccess(@io.reactivex.annotations.NonNull Bitmap bitmap) {
                        radioScaledLogo = bitmap;
                        showRadioNotification();
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        Timber.w(e, "Не удалось сгенерировать иконку радиостанции");
                    }
                });

    }


    private String getPlayerStateText() {
        String text;
        // Reads the stored state. PLAYING shows the track title, or a generic playing text when
        // the title is null or empty. IDLE and any unlisted state get the stopped text.
        switch (playerState) {
            case PLAYING:
                //Обработка пустой строки TrackName
                text = TextUtils.isEmpty(streamTrackTitle) ?
                        getString(R.string.player_state_playing) : streamTrackTitle;
                break;
            case STOPPED_OUT_OF_ERROR:
                text = getString(R.string.player_state_error);
                break;
            case RETRY:
                text = getString(R.string.player_state_retry);
                break;
            case BUFFERING:
                // For example, progress 35 formats player_state_buffering with 35, while -1 picks
                // the indeterminate text.
                text = (bufferingProgress == -1)
                        ? getString(R.string.player_state_buffering_indeterminate)
                        : getString(R.string.player_state_buffering, bufferingProgress);
                break;
            default:
                text = getString(R.string.player_state_stopped);
        }
        return text;
    }

    private void loadRadioRealm(long radioId) {
        // If the station is not found, radioRealm becomes null while radioId and the last-played
        // setting keep their old values.
        this.radioRealm = RadioRepository.findStation(realm,radioId);

        // Setting a user property to null clears it.
        FirebaseAnalytics.getInstance(this).setUserProperty("cracked_app", null);

        if (this.radioRealm != null) {
            this.radioId = radioId;
            RadioApp.getInstance().setLastPlayedRadioId(radioId);
            // The unmanaged copy can still be read after the Realm instance closes, and it is not
            // tied to the Realm's thread.
            this.radioRealm = realm.copyFromRealm(this.radioRealm);
        }

    }

    //==============================================================================================
    // Воспроизведение
    //==============================================================================================
    private void requestFocusAndPlay(long radioId) {
        //если радиостанция изменилась
        boolean radioChanged = loadStation(radioId);

        // While a stream is open, only a station change restarts it, through resume() without
        // asking for focus again; the same station keeps playing. From IDLE or error, playback
        // starts only once focus is granted, and a refusal becomes STOPPED_OUT_OF_ERROR with no
        // notification.
        switch (playerState) {
            case PLAYING:
            case RETRY:
            case BUFFERING:
                if (radioChanged) resume();
                break;
            case STOPPED_OUT_OF_ERROR:
            case IDLE:
                int focusResult = audioManager.requestAudioFocus(
                        audioFocusListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN
                );
                if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Timber.i("Аудиофокус получен");
                    play();
                } else {
                    Timber.i("Аудиофокус НЕ получен");
                    setPlayerState(STOPPED_OUT_OF_ERROR, false);
                }
                break;
        }
    }

    /**
     * Reloads when no station is loaded, the copy is no longer valid, or the id differs. It
     * returns true in those cases even if the lookup fails.
     */
    private boolean loadStation(long radioId) {
        boolean radioChanged = false;
        if (radioRealm == null || !radioRealm.isValid() || this.radioId != radioId) {
            loadRadioRealm(radioId);

            // The previous station's title and logo are dropped, and its pending Glide load is
            // cancelled before the new one starts.
            streamTrackTitle = null;
            radioScaledLogo = null;
            GlideApp.with(this).clear(radioLogoTarget);

            // Ids of 0 and above download a logo by id; negative ids get an icon drawn from the
            // station name.
            if (radioRealm != null && radioId >= 0) {
                loadAndScaleRadioLogo(radioRealm.getId());
            } else if (radioRealm != null) {
                generateOwnStationLogo(radioRealm.getName());
            }

            radioChanged = true;
        }
        return radioChanged;
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        // When focus returns, a stopped or failed player starts again. A playing
                        // one gets back the volume saved at the loss, and listeners are told.
                        case AudioManager.AUDIOFOCUS_GAIN:
                            Timber.i("Аудиофокус получен");
                            if (playerState != PlayerState.PLAYING) {
                                play();
                            } else {
                                bassPlayer.setVolume(playerVolume);
                                eventBus.post(new VolumeChangedEvent(playerVolume));
                            }
                            break;
                        // A permanent loss closes the stream and ends recording. stop() gives up
                        // focus, so no later GAIN arrives to resume.
                        case AudioManager.AUDIOFOCUS_LOSS:
                            Timber.i("Аудиофокус потерян");
                            stop();//зкрываем стрим
                            bassPlayer.stopRecording();
                            break;
                        // A short loss mutes instead of stopping, so the stream keeps running. The
                        // current volume is saved for the GAIN case.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            Timber.i("Аудиофокус временно потерян");
                            playerVolume = bassPlayer.getVolume();
                            bassPlayer.setVolume(VOLUME_MUTE);
                            eventBus.post(new VolumeChangedEvent(VOLUME_MUTE));
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            Timber.i("Аудиофокус временно потерян, понижена громкость");
                            playerVolume = bassPlayer.getVolume();
                            // Lowers only a louder stream: 8000 becomes 3000, while 2000 stays at
                            // 2000.
                            if (playerVolume > VOLUME_DUCK) {
                                bassPlayer.setVolume(VOLUME_DUCK);
                                eventBus.post(new VolumeChangedEvent(VOLUME_DUCK));
                            }
                            break;
                    }
                }
            };

    /**
     * Needs a loaded station; without one it only reports an error. BASS is rebuilt first if the
     * buffer settings changed. Then the locks and the noisy receiver are set up, BUFFERING is
     * posted, and the stream for the current priority starts after Xor.decode. stop() unregisters
     * the receiver registered here.
     */
    private void play() {
        if (radioRealm != null) {

            if (changeBufferSize) {
                //Переинициализация буфера на основе новых настроек
                releaseBass();
                initBass();
                changeBufferSize = false;
            }

            Timber.i("Запуск воспроизведения %s", radioRealm.getName());
            acquireWifiLock();
            acquireCpuLock();
            acquireScreenOnLock();

            // Saved for the connectivity receiver's network-change test.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                activeNetworkType = networkInfo.getType();
            }

            registerReceiver(noisyAudioReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            try {
                setPlayerState(PlayerState.BUFFERING, true);
                currentQuality = RadioApp.getInstance().getStreamPriority(radioRealm);
                bassPlayer.play(Xor.decode(getStreamUrl(radioRealm), getString(R.string.error_msg)));
            } catch (IllegalStateException | NullPointerException e) {
                // An exception while starting undoes the setup through stop(), then reports an
                // error with a notification.
                Timber.e(e, "Ошибка при запуске воспроизведения");
                stop();
                setPlayerState(STOPPED_OUT_OF_ERROR, true);
            }
        } else {
            setPlayerState(STOPPED_OUT_OF_ERROR, true);
        }

    }

    /**
     * Does nothing when the stored state is already IDLE or STOPPED_OUT_OF_ERROR. It does not set
     * a new state itself; callers set the next state. It cancels the sleep tick and restores the
     * volume, so stopping also ends a running sleep timer.
     */
    private void stop() {
        if (playerState == PlayerState.IDLE
                || playerState == STOPPED_OUT_OF_ERROR) {
            Timber.i("Воспроизведение уже было остановлено ранее!");
        } else {
            bassPlayer.stop();

            Timber.i("Остановка воспроизведения…");
            showRadioNotification();

            releaseWifiLock();
            releaseCpuLock();
            releaseScreenOnLock();

            handler.removeCallbacks(sleepTickTask);
            bassPlayer.setVolume(playerVolume);
            eventBus.postSticky(PlaybackState.stopped());

            // An exception from unregistering a receiver that is not registered is logged instead
            // of crashing the service.
            try {
                unregisterReceiver(noisyAudioReceiver);
            } catch (Exception e) {
                Timber.wtf("noisyAudioReceiver не зарегистрирован? WTF?");
            }
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Restarts the loaded station's stream without touching focus, locks or the noisy receiver,
     * which play() set up. Reconnects, station changes while playing and quality changes all use
     * it. Without a station it stops and reports an error.
     */
    private void resume() {
        if (radioRealm != null) {
            Timber.i("Продолжение воспроизведения %s", radioRealm.getName());
            try {
                setPlayerState(PlayerState.BUFFERING, true);

                currentQuality = RadioApp.getInstance().getStreamPriority(radioRealm);

                bassPlayer.play(Xor.decode(getStreamUrl(radioRealm), getString(R.string.error_msg)));
            } catch (IllegalStateException | NullPointerException e) {
                Timber.e(e, "Ошибка при продолжении воспроизведения");
                stop();
                setPlayerState(STOPPED_OUT_OF_ERROR, true);
            }
        } else {
            stop();
            setPlayerState(STOPPED_OUT_OF_ERROR, true);
        }
    }

    /**
     * Each call uses one of MAX_RETRY attempts. With retry at 8, one more resume is scheduled
     * after the delay; at 9, playback stops with an error. The resume runs on handler, so
     * clearRetryHandler cancels it.
     */
    private void waitAndRetry(long delay) {
        if (retry < MAX_RETRY) {
            Timber.i("Пауза перед перезапуском медиаплеера…");
            retry++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Timber.i("Перезапуск медиаплеера");
                    resume();
                }
            }, delay);
        } else {
            Timber.i("Достигнут лимит перезапусков. Останавливаем воспроизведение.");
            stop();
            setPlayerState(STOPPED_OUT_OF_ERROR, true);
        }
    }

    private BroadcastReceiver noisyAudioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on a buffering or playing stream, and only when the stop-when-noisy
            // setting is on. Pending reconnects are dropped first so none of them restarts the
            // stream after the stop.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
                    && (playerState == PlayerState.BUFFERING || playerState == PlayerState.PLAYING)
                    && ((RadioApp) getApplication()).isStopWhenNoisy()) {

                //обрываем попытки переподключения если они есть
                clearRetryHandler();
                stop();
                bassPlayer.stopRecording();
            }
        }
    };

    /**
     * Switches recording of the playing stream on or off. A new file is named from the station and
     * track title. Without a station an ERROR record state is posted; in any state other than
     * PLAYING nothing happens.
     */
    void processRecordRequest() {
        if (radioRealm == null) {
            eventBus.postSticky(new RecordStateEvent(RecordStateEvent.State.ERROR, 0));
            return;
        }
        if (playerState == PlayerState.PLAYING) {
            if (!bassPlayer.isRecordingStarted()) {
                String name = FileUtils.makeRecordFileName(radioRealm.getName(), streamTrackTitle);
                Timber.i("Начинаем запись в файл %s", name);
                // The target folder comes from the app settings.
                bassPlayer.startRecording(this, RadioApp.getInstance().getRecordFolder(), name);
                // event tracking
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                firebaseAnalytics.setUserProperty("rec_user", "true");
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "record");
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "started");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                // end event tracking
            } else {
                Timber.i("Останавливаем запись радиостанции");
                bassPlayer.stopRecording();
            }
        }
    }

    /**
     * Picks the stream for the station's priority: the high stream, the main url for NORMAL, or
     * the low stream.
     */
    @NonNull
    private String getStreamUrl(@NonNull OwnStationRealm radio) {
        String stream = null;

        RadioApp app = RadioApp.getInstance();

        switch (app.getStreamPriority(radio)) {
            case HIGH:
                stream = radio.getStreamHigh();
                break;
            case NORMAL:
                stream = radio.getUrl();
                break;
            case LOW:
                stream = radio.getStreamLow();
                break;
        }

        return stream;
    }

    /**
     * The equalizer handlers are not sticky and run on the poster's thread. Session commands reach
     * them by direct calls.
     */
    @Subscribe
    public void onEvent(@NonNull EqualizerEvent event) {
        bassPlayer.equalizer.updateGain(event.getFreq(), event.getGain());
    }

    @Subscribe
    public void onEvent(@NonNull EqualizerEnabledStateEvent event) {
        bassPlayer.equalizer.setEnabled(event.isEnabled());
    }

    @Subscribe
    public void onEvent(@NonNull EqualizerResetEvent event) {
        bassPlayer.equalizer.reset();
    }

    //==============================================================================================
    // Воспроизведение записей
    //==============================================================================================

    private final TrackPlayback.Callback recordsPlaybackCallback = new TrackPlayback.Callback() {

        @Override
        public void onCompletion() {
            // An empty or missing playlist just stops. Otherwise playback moves on and skips a
            // record marked for removal: finishing index 2 with index 3 marked goes to 4. Past the
            // end, the index becomes -1 and the player pauses, so the next play starts again from
            // 0.
            if (recordsPlaylist == null || recordsPlaylist.isEmpty()) {
                handleRecordStopRequest(true, false);
            } else {
                recordsCurrentIndexOnPlaylist++;

                if (recordsCurrentIndexOnPlaylist == recordsRemovePreviouslyIndex) {
                    recordsCurrentIndexOnPlaylist++;
                }

                if (recordsCurrentIndexOnPlaylist >= recordsPlaylist.size()) {
                    recordsCurrentIndexOnPlaylist = -1;
                    handleRecordPauseRequest();
                } else {
                    //Начинаем воспроизведение следующего трека
                    handleRecordPlayRequest();
                }
            }
        }

        @Override
        public void onPlaybackStatusChanged(int state) {
            // Every status change posts the records state and redraws the notification.
            updateRecordsPlaybackState(false);
        }

        @Override
        public void onError(String error) {
            // A player error stops without posting an error state.
            handleRecordStopRequest(true, false);
        }

    };

    /**
     * Plays the current record when the player is connected, treating -1 as the first record. The
     * duration is read from the player right after play() and stored on the Record, then metadata
     * and the notification are refreshed.
     */
    private void handleRecordPlayRequest() {
        Timber.i("RECORDS onPlay()");

        if (recordsPlayback != null && recordsPlayback.isConnected()) {
            if (recordsCurrentIndexOnPlaylist == -1) {
                recordsCurrentIndexOnPlaylist = 0;
            }

            if (RecordsPlaybackHelper.isIndexPlayable(recordsCurrentIndexOnPlaylist,
                    recordsPlaylist)) {

                recordsPlayback.play(recordsPlaylist.get(recordsCurrentIndexOnPlaylist));
                recordsPlaylist.get(recordsCurrentIndexOnPlaylist).setDuration(recordsPlayback.getDuration());
                updateRecordMetadata();
            } else {
                Timber.e("RECORDS Воспроизведение не возможно, " +
                                "запись отсутствует в плей листе id = %s", recordsCurrentIndexOnPlaylist);
            }

        } else {
            Timber.e("RECORDS Воспроизведение не возможно, отсутствует или неинициализарован плеер.");
        }
    }

    private void handleRecordPauseRequest() {
        Timber.i("RECORDS onPause()");

        if (recordsPlayback != null && recordsPlayback.isConnected()) {
            recordsPlayback.pause();
        } else {
            Timber.e("RECORDS Невозможно приостановить восроизведение трека, " +
                    "отсутствует или неинициализарован плеер.");
        }
    }

    private void handleRecordSkipNextRequest() {
        Timber.i("RECORDS onSkipNext()");

        // Wraps past the end to the first record: with 3 records, next from index 2 goes to 0. An
        // index that isIndexPlayable rejects stops the player with an error state.
        recordsCurrentIndexOnPlaylist++;

        if (recordsPlaylist != null
                && recordsCurrentIndexOnPlaylist >= recordsPlaylist.size()) {
            recordsCurrentIndexOnPlaylist = 0;
        }

        if (RecordsPlaybackHelper.isIndexPlayable(recordsCurrentIndexOnPlaylist, recordsPlaylist)) {
            handleRecordPlayRequest();
        } else {
            Timber.e("RECORDS onSkipNext() " +
                            "Текущее воспроизведение index = %d. Плей лист length = %s",
                    recordsCurrentIndexOnPlaylist,
                    recordsPlaylist == null ? "null" : Integer.toString(recordsPlaylist.size())
            );
            handleRecordStopRequest(true, true);
        }
    }

    private void handleRecordSkipPrevRequest() {
        Timber.i("RECORDS onSkipPrev()");

        // Stops at 0 instead of wrapping, so previous from index 0 plays index 0 again.
        recordsCurrentIndexOnPlaylist--;

        if (recordsPlaylist != null && recordsCurrentIndexOnPlaylist < 0) {
            recordsCurrentIndexOnPlaylist = 0;
        }

        if (RecordsPlaybackHelper.isIndexPlayable(recordsCurrentIndexOnPlaylist, recordsPlaylist)) {
            handleRecordPlayRequest();
        } else {
            Timber.e("RECORDS onSkipPrev() " +
                            "Текущее воспроизведение index = %d. Плей лист length = %s",
                    recordsCurrentIndexOnPlaylist,
                    recordsPlaylist == null ? "null" : Integer.toString(recordsPlaylist.size())
            );
            handleRecordStopRequest(true, true);
        }
    }

    /**
     * With stopPlayer false, no new state is posted; the Sources handler uses this when it
     * replaces the playlist. With true, the state is posted and marked as an error when withError
     * is set.
     */
    private void handleRecordStopRequest(boolean stopPlayer, boolean withError) {
        Timber.i("RECORDS onStop()");
        if (recordsPlayback != null) {
            recordsPlayback.stop(stopPlayer);
        }

        if (stopPlayer) {
            updateRecordsPlaybackState(withError);
        }
    }

    private void handleRecordSeekToRequest(long pos) {
        Timber.i("RECORDS onSeekTo()");
        if (recordsPlayback != null) recordsPlayback.seekTo(pos);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvent(@NonNull PlayRecCommand command) {
        // Records take over: the stream is stopped and the session switches to RECORDS before the
        // command runs.
        eventBus.removeStickyEvent(command);
        // Zeroed so a later radio command sees a different id and reloads its station.
        radioId = 0L;
        onEvent(new StopEvent());

        if (mediaSessionHelper != null) {
            mediaSessionHelper.setType(MediaSessionHelper.Type.RECORDS);
        }

        int recordIndex = RecordsPlaybackHelper.getMusicIndexOnPlaylist(command.getTrackId(),
                recordsPlaylist);

        // A track id not found in the list keeps the current index, so the command acts on the
        // current record.
        if (recordIndex != -1) {
            recordsCurrentIndexOnPlaylist = recordIndex;
        }

        switch (command.getCommand()) {
            case PLAY:
                handleRecordPlayRequest();
                break;
            case PAUSE:
                handleRecordPauseRequest();
                break;
            case SKIP_NEXT:
                handleRecordSkipNextRequest();
                break;
            case SKIP_PREV:
                handleRecordSkipPrevRequest();
                break;
            case STOP:
                handleRecordStopRequest(true, false);
                break;
            default:
                Timber.e("RECORDS, " +
                        "Получена не обработанная команда, command = %s", command.getCommand().toString());
                break;
        }
    }

    //TODO: возможно обновлять состояние записи при обновлении списка

    private void updateRecordMetadata() {
        // The old sticky metadata is removed first, so after a failure no stale record is shown to
        // new subscribers.
        eventBus.removeStickyEvent(RecordsUpdateMetadataEvent.class);
        if (!RecordsPlaybackHelper.isIndexPlayable(recordsCurrentIndexOnPlaylist, recordsPlaylist)) {
            Timber.w("RECORD " +
                    "Не существует трека в текущем плей листе с id = %s", recordsCurrentIndexOnPlaylist);
            // An unplayable index is posted as an error state instead of metadata.
            updateRecordsPlaybackState(true);
            return;
        }
        Record metadata = recordsPlaylist.get(recordsCurrentIndexOnPlaylist);
        if (metadata != null) {
            eventBus.postSticky(new RecordsUpdateMetadataEvent(metadata));
            if (mediaSessionHelper != null
                    && mediaSessionHelper.containsType(MediaSessionHelper.Type.RECORDS)) {
                mediaSessionHelper.setMetaData(metadata.getMetadata());
                if (mediaNotificationManager != null) {
                    mediaNotificationManager.createRecordsNotification(mediaSessionHelper.getMetaData(),
                            mediaSessionHelper.getPlaybackState());
                }
            }
        } else {
            Timber.wtf("RECORDS updateRecordMetadata() metadata = null");
        }
    }

    private void updateRecordsPlaybackState(boolean withError) {
        // Builds one state for the sticky event and, in RECORDS mode, for the session and
        // notification. It holds the current record's id or null and the player position, or
        // PLAYBACK_POSITION_UNKNOWN when not connected. The state is STATE_ERROR when requested,
        // otherwise the player's state, or STATE_NONE when not connected.
        eventBus.removeStickyEvent(RecordsUpdatePlaybackStateEvent.class);
        String playRecordId = RecordsPlaybackHelper.isIndexPlayable(recordsCurrentIndexOnPlaylist, recordsPlaylist)
                ? recordsPlaylist.get(recordsCurrentIndexOnPlaylist).getId() : null;
        long currentPosition = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        if (recordsPlayback != null && recordsPlayback.isConnected()) {
            currentPosition = recordsPlayback.getCurrentPosition();
        }

        long actions = getRecordAvailableActions();

        int state = PlaybackStateCompat.STATE_NONE;
        if (withError) {
            state = PlaybackStateCompat.STATE_ERROR;
        } else if (recordsPlayback != null && recordsPlayback.isConnected()) {
            state = recordsPlayback.getState();
        }

        PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                .setState(state, currentPosition, 1)
                .setActions(actions)
                .build();

        eventBus.postSticky(new RecordsUpdatePlaybackStateEvent(playRecordId, playbackStateCompat));

        if (mediaSessionHelper != null
                && mediaSessionHelper.containsType(MediaSessionHelper.Type.RECORDS)) {
            mediaSessionHelper.setPlaybackState(playbackStateCompat);
            if (mediaNotificationManager != null) {
                mediaNotificationManager.createRecordsNotification(mediaSessionHelper.getMetaData(),
                        mediaSessionHelper.getPlaybackState());
            }
        }

    }

    /**
     * PLAY is always offered and PAUSE while playing. Previous needs an index above 0 and next an
     * index below size - 1. With 4 records, index 0 gives PLAY and NEXT, index 3 gives PLAY and
     * PREVIOUS, and -1 offers neither skip.
     */
    private long getRecordAvailableActions() {

        if (recordsPlaylist == null || recordsPlaylist.isEmpty()) {
            return PlaybackStateCompat.ACTION_PLAY;
        }

        long actions = PlaybackStateCompat.ACTION_PLAY;

        if (recordsPlayback != null && recordsPlayback.isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        }

        // Previous needs an index from 1 up to the last one.
        if (recordsCurrentIndexOnPlaylist > 0 && recordsCurrentIndexOnPlaylist < recordsPlaylist.size()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }

        if (recordsCurrentIndexOnPlaylist < recordsPlaylist.size() - 1 && recordsCurrentIndexOnPlaylist >= 0) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }

        return actions;
    }

    //==============================================================================================
    //==============================================================================================

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvent(@NonNull Sources event) {
        // Rebuilds only when the hash of the file array changes. The list is refilled in order
        // with one Record per file.
        if (filesPlaylistHasCode != Arrays.hashCode(event.getData())) {
            filesPlaylistHasCode = Arrays.hashCode(event.getData());

            // The player stops without posting a state, and the index goes back to -1 because old
            // positions no longer match the new list.
            handleRecordStopRequest(false, false);
            recordsCurrentIndexOnPlaylist = -1;
            recordsPlaylist.clear();

            for (DocumentFile file : event.getData()) {
                recordsPlaylist.add(new Record(file));
            }

            EventBus.getDefault().postSticky(new RecordsProviderEvent(recordsPlaylist));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvent(@NonNull SeekToRecordPositionCommand seekToRecordPositionCommand) {
        handleRecordSeekToRequest(seekToRecordPositionCommand.getPosition());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvent(@NonNull CleanupRequest removeRecordCommand) {
        // Removal takes two steps. REMOVE_PREVIOUSLY marks a record and stops it if it is the
        // current one. REMOVE_FINAL deletes it from the list and clears the mark. CANCEL only
        // clears the mark.
        if (CleanupRequest.CleanupMode.REMOVE_PREVIOUSLY.equals(removeRecordCommand.getAction())) {
            recordsRemovePreviouslyIndex = RecordsPlaybackHelper.getMusicIndexOnPlaylist(
                    removeRecordCommand.getTrackId(),
                    recordsPlaylist
            );
            if (recordsRemovePreviouslyIndex != -1
                    && RecordsPlaybackHelper.isIndexPlayable(recordsRemovePreviouslyIndex, recordsPlaylist)
                    && recordsRemovePreviouslyIndex == recordsCurrentIndexOnPlaylist) {
                recordsCurrentIndexOnPlaylist = -1;
                handleRecordStopRequest(true, false);
            }
        } else if (CleanupRequest.CleanupMode.REMOVE_FINAL.equals(removeRecordCommand.getAction())) {
            recordsRemovePreviouslyIndex = RecordsPlaybackHelper.getMusicIndexOnPlaylist(
                    removeRecordCommand.getTrackId(),
                    recordsPlaylist
            );
            if (recordsRemovePreviouslyIndex != -1) {
                recordsPlaylist.remove(recordsRemovePreviouslyIndex);
                // Moves the current index down when an earlier record is removed, so it still
                // points at the same record: removing 1 while 3 plays gives 2.
                if (recordsRemovePreviouslyIndex < recordsCurrentIndexOnPlaylist) {
                    recordsCurrentIndexOnPlaylist--;
                }

                recordsRemovePreviouslyIndex = -1;
                EventBus.getDefault().postSticky(new RecordsProviderEvent(recordsPlaylist));
            }
        } else if (CleanupRequest.CleanupMode.CANCEL.equals(removeRecordCommand.getAction())) {
            recordsRemovePreviouslyIndex = -1;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvent(@NonNull BassChangeBufferSizeEvent bufferSizeEvent) {
       // Only sets the flag. A stream already playing keeps its buffers until the next play(),
       // because resume() does not rebuild BASS.
       if (!changeBufferSize) {
           changeBufferSize = true;
       }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvent(@NonNull StreamQualityChangedEvent event) {

        // Restarts only a playing stream whose quality differs from the one it started with. A
        // buffering or retrying stream picks up the new priority at its next resume().
        if (playerState == PlayerState.PLAYING && !event.getQuality().equals(currentQuality)) {
            resume();
        }

    }

}
