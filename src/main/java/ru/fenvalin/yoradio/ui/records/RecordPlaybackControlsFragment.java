package ru.fenvalin.yoradio.ui.records;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.events.RecordsUpdateMetadataEvent;
import ru.fenvalin.yoradio.events.RecordsUpdatePlaybackStateEvent;
import ru.fenvalin.yoradio.events.VolumeChangedEvent;
import ru.fenvalin.yoradio.events.VolumeCommand;
import ru.fenvalin.yoradio.widget.PlayButton;

import timber.log.Timber;

/**
 * Plays back a recording with a play/pause button, a position bar and a volume bar, and keeps them
 * in sync through sticky EventBus events. A metadata event sets the duration and the bar's
 * maximum, and a playback-state event starts or stops periodic progress ticks. A volume event
 * moves the volume bar. Ticks are timed on a single-thread executor and posted to a main-looper
 * Handler, which estimates the current position from the last state. Commands go to the host
 * activity through RecordControl, and events are received only between onResume and onPause.
 */
public class RecordPlaybackControlsFragment extends Fragment {

    /**
     * Delay in ms before the first progress tick.
     */
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;
    /**
     * Default tick period in ms, and also the largest period getTrackPositionUpdatePeriod returns.
     */
    private static final long PROGRESS_UPDATE_INTERNAL = 1000;

    private final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Bound to the thread that constructs the fragment, so view updates run there and not on the
     * executor thread.
     */
    private final Handler trackUpdateHandler = new Handler();

    /**
     * The current periodic tick task; it is replaced on each schedule and cancelled by
     * stopSeekbarUpdate.
     */
    private ScheduledFuture<?> scheduleFuture;

    private RecordControl controlListener;
    private PlayButton playButton;
    private SeekBar trackPositionSeekBar;
    private SeekBar volumeSeekBar;
    private TextView trackPositionText;
    private TextView trackDurationText;

    /**
     * Latest state from the playback-state event; it stays null until the first such event
     * arrives.
     */
    private PlaybackStateCompat lastPlayback;
    /**
     * Holds the record's duration in ms, taken from the metadata event, and is used as the
     * duration for tick scheduling.
     */
    private long trackPosition;

    private final View.OnClickListener onPlayStopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null state counts as STATE_NONE, so the first tap before any event asks the host
            // to play.
            int playStatus = lastPlayback == null ? PlaybackStateCompat.STATE_NONE : lastPlayback.getState();
            // Paused, stopped or none starts playback and ticks; playing or buffering pauses and
            // stops ticks; any other state leaves everything unchanged.
            if (playStatus == PlaybackStateCompat.STATE_PAUSED ||
                    playStatus == PlaybackStateCompat.STATE_STOPPED ||
                    playStatus == PlaybackStateCompat.STATE_NONE) {
                if (controlListener != null) controlListener.onRecordPlay();
                schedulePositionSeekbarUpdate(trackPosition);
            } else if (playStatus == PlaybackStateCompat.STATE_PLAYING ||
                    playStatus == PlaybackStateCompat.STATE_BUFFERING) {
                if (controlListener != null) controlListener.onRecordPause();
                stopSeekbarUpdate();
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener onTrackPositionChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for user drags and for programmatic setProgress alike, so the time label
            // follows the bar in both cases.
            updateTrackPositionText(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops ticks while the user drags, so they do not pull the thumb back to the playing
            // position.
            stopSeekbarUpdate();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Sends the seek only when the drag ends. It then restarts ticks with the bar's
            // maximum, which the metadata event set to the duration.
            if (controlListener != null) controlListener.onRecordSeekTo(seekBar.getProgress());
            schedulePositionSeekbarUpdate(seekBar.getMax());
        }
    };

    private final SeekBar.OnSeekBarChangeListener onVolumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // позволяет определить, что изменение позиции вызвано ползунком
            if (fromUser) {
                // Only user moves send a VolumeCommand, so setProgress calls from
                // VolumeChangedEvent do not send the value back.
                EventBus.getDefault().post(new VolumeCommand(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The app-wide volume is stored only on release, while each move during the drag is
            // sent as a VolumeCommand.
            RadioApp.getInstance().setPlayerVolume(seekBar.getProgress());
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement RecordControl, the cast fails and controlListener
        // stays unset, so every use is null-checked.
        try {
            controlListener = (RecordControl) activity;
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_playback_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playButton = (PlayButton) view.findViewById(R.id.playButton);
        trackPositionSeekBar = (SeekBar) view.findViewById(R.id.trackPositionSlider);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.volumeSlider);
        trackPositionText = (TextView) view.findViewById(R.id.trackPositionText);
        trackDurationText = (TextView) view.findViewById(R.id.trackDurationText);

        if (playButton != null) playButton.setOnClickListener(onPlayStopClickListener);
        if (trackPositionSeekBar != null) trackPositionSeekBar.setOnSeekBarChangeListener(onTrackPositionChangeListener);
        if (volumeSeekBar != null) {
            // The volume range is 0 to 10000, the scale used by RadioApp's get and set player
            // volume and by the volume events.
            volumeSeekBar.setMax(10000);
            volumeSeekBar.setProgress(RadioApp.getInstance().getPlayerVolume());
            volumeSeekBar.setOnSeekBarChangeListener(onVolumeChangeListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering replays the latest sticky events, so the duration, play state and volume are
        // restored as soon as the fragment resumes.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticks while in the background; the next playback-state event restarts them after
        // registration.
        EventBus.getDefault().unregister(this);
        stopSeekbarUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After shutdown, schedulePositionSeekbarUpdate checks isShutdown and skips scheduling.
        executorService.shutdownNow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(@NonNull RecordsUpdateMetadataEvent updateMetadataEvent) {
        // Sets the bar maximum in ms, so progress and seek positions share the same units as the
        // playback state.
        trackPosition = updateMetadataEvent.getRecord().getDuration();
        if (trackPositionSeekBar != null) trackPositionSeekBar.setMax((int) trackPosition);
        if (trackDurationText != null) {
            // Formats milliseconds as minutes and seconds from the epoch in UTC so the local time
            // zone adds no offset; for example 125000 ms shows 02:05.
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            trackDurationText.setText(sdf.format(new Date(trackPosition)));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull RecordsUpdatePlaybackStateEvent updatePlaybackStateEvent) {
        lastPlayback = updatePlaybackStateEvent.getPlaybackState();
        // Ticks run only in STATE_PLAYING; buffering, paused and the other states stop them, and
        // the last position stays on the bar.
        if (lastPlayback.getState() != PlaybackStateCompat.STATE_PLAYING) {
            stopSeekbarUpdate();
        } else {
            schedulePositionSeekbarUpdate(trackPosition);
        }
        if (playButton != null) playButton.syncWithPlayerState(lastPlayback);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolumeChangedEvent volumeChangedEvent) {
        if (volumeSeekBar != null) volumeSeekBar.setProgress(volumeChangedEvent.volume);
    }

    private void stopSeekbarUpdate() {
        // cancel(false) lets a tick already running finish; the future is kept, and cancelling it
        // again has no effect.
        if (scheduleFuture != null) {
            scheduleFuture.cancel(false);
        }
    }

    private void schedulePositionSeekbarUpdate(final long duration) {
        // Cancels the previous task first so only one periodic task posts ticks.
        stopSeekbarUpdate();
        if (!executorService.isShutdown()) {
            try {
                scheduleFuture = executorService.scheduleAtFixedRate(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the executor thread, so it only posts the view update to
                                // the Handler thread.
                                trackUpdateHandler.post(updateTrackProgressTask);
                            }
                        }, PROGRESS_UPDATE_INITIAL_INTERVAL,
                        getTrackPositionUpdatePeriod(duration), TimeUnit.MILLISECONDS);
            } catch (IllegalArgumentException e) {
                // A period of 0 makes scheduleAtFixedRate throw, for example when the duration in
                // ms is shorter than the bar width in pixels; the error is logged and no ticks
                // run.
                Timber.e(e, "RecordPlaybackControlsFragment, Ошибка: ");
            }
        }
    }

    private final Runnable updateTrackProgressTask = new Runnable() {
        @Override
        public void run() {
            updateTrackPosition();
        }
    };

    private void updateTrackPosition() {
        if (lastPlayback != null) {
            // Estimates the live position: unless paused, it adds the time elapsed since the
            // state's last update multiplied by the playback speed. For example, 10000 ms, 2000 ms
            // ago at speed 1.0 gives 12000.
            long currentPosition = lastPlayback.getPosition();
            if (lastPlayback.getState() != PlaybackStateCompat.STATE_PAUSED) {
                long timeDelta = SystemClock.elapsedRealtime() - lastPlayback.getLastPositionUpdateTime();
                currentPosition += (int) timeDelta * lastPlayback.getPlaybackSpeed();
            }
            if (trackPositionSeekBar != null) trackPositionSeekBar.setProgress((int) currentPosition);
            updateTrackPositionText(currentPosition);
        }
    }

    private void updateTrackPositionText(long currentPosition) {
        if (trackPositionText != null) {
            // Uses the same UTC mm:ss formatting as the duration label so both texts line up.
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            trackPositionText.setText(sdf.format(new Date(currentPosition)));
        }
    }

    /**
     * Picks a period of about one pixel of thumb movement per tick, capped at
     * PROGRESS_UPDATE_INTERNAL. For example, 300000 ms on a 600 px bar gives 500 ms, while 3000000
     * ms gives 5000, capped to 1000.
     */
    private long getTrackPositionUpdatePeriod(long duration) {
        long period = PROGRESS_UPDATE_INTERNAL;
        // With no bar, a duration of 0 or less, or a bar not yet laid out (width 0), the period
        // stays at the 1000 ms default.
        if (trackPositionSeekBar != null && duration > 0) {
            int pixelWidth = trackPositionSeekBar.getWidth();
            if (pixelWidth > 0) {
                period = duration / pixelWidth;
            }
        }
        return Math.min(period, PROGRESS_UPDATE_INTERNAL);
    }

}
