/*
 * Plays recorded files through a MusicPlayer created in init, keeps the playback state as
 * PlaybackStateCompat codes and reports state changes to a single Callback. play, pause, stop and
 * seekTo update the state, position and media id. Audio focus and the noisy-audio receiver follow
 * playback: play requests focus and registers the receiver, while pause and stop give both up.
 * Focus changes arrive in onAudioFocusChange, which records the new focus and calls
 * configMusicPlayerState to pause, duck, restore volume or resume. mPlayOnFocusGain is shared by
 * play and the focus path and marks that playback should start once focus allows it; init must run
 * before play opens a file.
 */
package ru.fenvalin.yoradio.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import androidx.annotation.NonNull;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import java.io.FileNotFoundException;

import ru.fenvalin.yoradio.util.UriPathUtils;

import timber.log.Timber;

public class TrackPlaybackImpl implements TrackPlayback, AudioManager.OnAudioFocusChangeListener {

    /**
     * Ducked volume used during a transient focus loss that permits ducking: 30 * 100 = 3000,
     * which is three tenths of VOLUME_FULL's 10000.
     */
    private static final int VOLUME_DUCK = 30 * 100;
    private static final int VOLUME_FULL = 100 * 100;

    private MusicPlayer mMusicPlayer;

    /**
     * Holds a PlaybackStateCompat STATE_* code and starts at 0, which is STATE_NONE; setState
     * writes it without notifying the callback.
     */
    private int mState;
    /**
     * Last known position; it is returned when no player exists and is the resume target in
     * configMusicPlayerState.
     */
    private long mCurrentPosition;
    private String mCurrentMediaId;

    private Callback mCallback;
    private Context mContext;
    private AudioManager mAudioManager;
    /**
     * Starts without focus, so the first play always calls requestAudioFocus.
     */
    private AudioFocus mAudioFocus = AudioFocus.AUDIO_NO_FOCUS_NO_DUCK;
    /**
     * Volume chosen through setVolume and pushed back to the player when full focus returns after
     * ducking.
     */
    private int volumeUser = VOLUME_FULL;
    private boolean mAudioNoisyReceiverRegistered;
    /**
     * Set by play and by a non-duckable focus loss while playing, and cleared in
     * configMusicPlayerState once focus allows playback; while it is set, isPlaying reports true.
     */
    private boolean mPlayOnFocusGain;

    // Receiver for the "audio becoming noisy" broadcast; the event is currently ignored.
    private final BroadcastReceiver mAudioNoisyReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };

    public TrackPlaybackImpl(@NonNull Context context) {
        mContext = context;
        mAudioManager =
                (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void init() {
        mMusicPlayer = new BassLocalPlayer();
        mMusicPlayer.setCallback(mPlayerCallback);
    }

    @Override
    public void release() {
        giveUpAudioFocus();
        unregisterAudioNoisyReceiver();
        if (mMusicPlayer != null) {
            mMusicPlayer.release();
        }
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public boolean isConnected() {
        return mMusicPlayer != null;
    }

    @Override
    public void setState(int state) {
        mState = state;
    }

    @Override
    public boolean isPlaying() {
        // Counts as playing while a start is still pending on focus, not only while the player is
        // actually running.
        return mPlayOnFocusGain || (mMusicPlayer != null && mMusicPlayer.isPlaying());
    }

    @Override
    public long getCurrentPosition() {
        return mMusicPlayer != null ? mMusicPlayer.getPosition() : mCurrentPosition;
    }

    @Override
    public void setCurrentPosition(long currentPosition) {
        this.mCurrentPosition = currentPosition;
    }

    @Override
    public void play(@NonNull Record item) {
        // The flag is raised before focus is requested so that the focus path, or the resume
        // branch below, knows to start the player.
        mPlayOnFocusGain = true;
        tryToGetAudioFocus();
        registerAudioNoisyReceiver();
        String mediaId = item.getId();
        // TextUtils.equals treats two nulls as equal, so replaying the same id keeps the saved
        // position, while a new id resets it to 0.
        boolean mediaHasChanged = !TextUtils.equals(mediaId, mCurrentMediaId);
        if (mediaHasChanged) {
            mCurrentMediaId = mediaId;
            mCurrentPosition = 0;
        }

        // Resumes only when paused on the same media with a live player; configMusicPlayerState
        // then seeks to mCurrentPosition if it differs from the player's position.
        if (mState == PlaybackStateCompat.STATE_PAUSED && !mediaHasChanged && mMusicPlayer != null) {
            configMusicPlayerState();
        } else {
            mState = PlaybackStateCompat.STATE_STOPPED;

            mState = PlaybackStateCompat.STATE_PLAYING;
            try {
                // A path that cannot be resolved throws IllegalArgumentException and ends in
                // STATE_ERROR; the finally block reports either PLAYING or ERROR to the callback.
                String pathToFile = UriPathUtils.getPath(mContext, item.getPath());
                mMusicPlayer.open(pathToFile);
            } catch (IllegalArgumentException e) {
                Timber.e(e, "Не удалось определить путь к файлу записи");
                mState = PlaybackStateCompat.STATE_ERROR;
            } finally {
                if (mCallback != null) {
                    mCallback.onPlaybackStatusChanged(mState);
                }
            }
        }
    }

    @Override
    public void pause() {
        // The player and focus are touched only when playing or buffering, but the state still
        // becomes PAUSED and the callback fires in every case.
        if (mState == PlaybackStateCompat.STATE_PLAYING || mState == PlaybackStateCompat.STATE_BUFFERING) {
            // Pause media player.
            if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
                mMusicPlayer.pause();
                // Saves the position so that a later resume can compare it with the player's
                // position and seek if needed.
                mCurrentPosition = mMusicPlayer.getPosition();
            }

            giveUpAudioFocus();
        }
        mState = PlaybackStateCompat.STATE_PAUSED;
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
        unregisterAudioNoisyReceiver();
    }

    @Override
    public void stop(boolean notifyListeners) {
        mState = PlaybackStateCompat.STATE_STOPPED;
        // Listeners see STOPPED before the player is stopped and focus is released.
        if (notifyListeners && mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }

        // Stop player if connected
        if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
            mMusicPlayer.stop();
        }

        // getCurrentPosition reads from the player when one exists, so the stored position becomes
        // the player's position at the moment of stopping.
        mCurrentPosition = getCurrentPosition();
        giveUpAudioFocus();
        unregisterAudioNoisyReceiver();
    }

    @Override
    public void seekTo(long position) {
        Timber.i("seekTo, position=%d", position);
        if (mMusicPlayer == null) {
            // If we are not connected to player, we are "faking" the position
            // just for display purposes.
            mCurrentPosition = position;
        } else {
            // The state is forced to PLAYING only if the player is running; otherwise it stays as
            // is, and the callback fires after the seek either way.
            if (mMusicPlayer.isPlaying()) {
                mState = PlaybackStateCompat.STATE_PLAYING;
            }
            mMusicPlayer.setPosition(position);
            mCurrentPosition = position;
            if (mCallback != null) {
                mCallback.onPlaybackStatusChanged(mState);
            }
        }
    }

    @Override
    public String getCurrentMediaId() {
        return mCurrentMediaId;
    }

    @Override
    public void setVolume(int volume) {
        // The player is updated only when the value changes, so repeating the same volume makes no
        // call.
        if (this.volumeUser != volume) {
            this.volumeUser = volume;
            if (mMusicPlayer != null) {
                mMusicPlayer.setVolume(volumeUser);
            }
        }
    }

    @Override
    public long getDuration() {
        if (mMusicPlayer != null) {
            // Falls back to 0 before init.
            return mMusicPlayer.getLength();
        }
        return 0;
    }

    @Override
    public void setCurrentMediaId(String mediaId) {
        this.mCurrentMediaId = mediaId;
    }

    @Override
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Timber.i("onAudioFocusChange, focusChange=%d", focusChange);
        // GAIN marks full focus; the three loss kinds map to can-duck only for
        // LOSS_TRANSIENT_CAN_DUCK and to no-duck otherwise.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mAudioFocus = AudioFocus.AUDIO_FOCUSED;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
                mAudioFocus =
                        canDuck
                                ? AudioFocus.AUDIO_NO_FOCUS_CAN_DUCK
                                : AudioFocus.AUDIO_NO_FOCUS_NO_DUCK;

                // If we are playing, we need to reset media player by calling configMusicPlayerState
                // with mAudioFocus properly set.
                if (mState == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                    // If we don't have audio focus and can't duck, we save the information that
                    // we were playing, so that we can resume playback once we get the focus back.
                    mPlayOnFocusGain = true;
                }
                break;
            default:
                // An unknown code leaves mAudioFocus unchanged, but configMusicPlayerState below
                // still runs.
                Timber.w("onAudioFocusChange, Не обработанное состояние аудио фокуса, focusChange=%d", focusChange);
        }

        // Runs for every focus change, including a gain, so regaining focus restores the volume
        // and resumes pending playback.
        configMusicPlayerState();
    }

    private void tryToGetAudioFocus() {
        Timber.d("Запрос аудиофокуса.");

        // The request is skipped when focus is already held; if it is not granted, mAudioFocus
        // stays unchanged and play continues without focus.
        if (mAudioFocus != AudioFocus.AUDIO_FOCUSED) {
            int result =
                    mAudioManager.requestAudioFocus(
                            this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = AudioFocus.AUDIO_FOCUSED;
            }
        }
    }

    private void giveUpAudioFocus() {
        Timber.d("Освобождение Аудиофокуса.");

        // Abandons focus only when it is held; if abandonAudioFocus is not granted, the state
        // stays AUDIO_FOCUSED.
        if (mAudioFocus == AudioFocus.AUDIO_FOCUSED && mAudioManager != null) {
            if (mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = AudioFocus.AUDIO_NO_FOCUS_NO_DUCK;
            }
        }
    }

    private void registerAudioNoisyReceiver() {
        // The flag keeps the receiver from being registered twice, and the unregister path from
        // unregistering a receiver that Android does not have registered, which would throw
        // IllegalArgumentException.
        if (!mAudioNoisyReceiverRegistered) {
            IntentFilter audioNoisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            mContext.registerReceiver(mAudioNoisyReceiver, audioNoisyIntentFilter);
            mAudioNoisyReceiverRegistered = true;
        }
    }

    private void unregisterAudioNoisyReceiver() {
        if (mAudioNoisyReceiverRegistered) {
            mContext.unregisterReceiver(mAudioNoisyReceiver);
            mAudioNoisyReceiverRegistered = false;
        }
    }

    private void configMusicPlayerState() {
        Timber.i("configMusicPlayerState, AudioFocus=%s", mAudioFocus.toString());

        // With no focus and no ducking, a playing track is paused through pause(), which fires the
        // callback itself, so the callback fires twice on this path.
        if (mAudioFocus == AudioFocus.AUDIO_NO_FOCUS_NO_DUCK) {
            // We don't have audio focus and can't duck, so we have to pause
            if (mState == PlaybackStateCompat.STATE_PLAYING) {
                pause();
            }
        } else { // we have audio focus:
            if (mAudioFocus == AudioFocus.AUDIO_NO_FOCUS_CAN_DUCK) {
                // If we're permitted to duck, we're going to lower the volume of the media
                // player.
                if (mMusicPlayer != null) {
                    mMusicPlayer.setVolume(VOLUME_DUCK);
                }
            } else {
                if (mMusicPlayer != null) {
                    mMusicPlayer.setVolume(volumeUser);
                }
            }

            // If we were playing when we lost focus, we need to resume playing.
            if (mPlayOnFocusGain) {
                // Starts the player only if one exists and is not already running; the flag is
                // cleared even when no player exists.
                if (mMusicPlayer != null && !mMusicPlayer.isPlaying()) {
                    Timber.i("configMusicPlayerState, Начинаем воспроизведение, position=%d", mCurrentPosition);
                    // Example: if mCurrentPosition is 12000 while the player reports 0, the player
                    // starts and then seeks to 12000; if both are equal, the player only starts.
                    if (mCurrentPosition == mMusicPlayer.getPosition()) {
                        mMusicPlayer.play();
                        mState = PlaybackStateCompat.STATE_PLAYING;
                    } else {
                        mMusicPlayer.play();
                        mMusicPlayer.setPosition(mCurrentPosition);
                        mState = PlaybackStateCompat.STATE_PLAYING;
                    }
                }
                mPlayOnFocusGain = false;
            }
        }

        // Reports the state after every reconfiguration, whether or not anything changed.
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
    }

    /**
     * Forwards player completion and errors to the outer callback when one is set.
     */
    private final MusicPlayer.Callback mPlayerCallback =
            new MusicPlayer.Callback() {
                @Override
                public void onCompletion() {
                    Timber.d("Player onCompletion()");
                    // The media player finished playing the current track; notify the listener.
                    if (mCallback != null) {
                        mCallback.onCompletion();
                    }
                }

                @Override
                public void onError() {
                    Timber.d("Player onError()");
                    if (mCallback != null) {
                        mCallback.onError("");
                    }
                }
            };

    /**
     * Focus as tracked here; AUDIO_FOCUSED is set only on a granted request or an AUDIOFOCUS_GAIN
     * event.
     */
    private enum AudioFocus {
        AUDIO_NO_FOCUS_NO_DUCK,
        AUDIO_NO_FOCUS_CAN_DUCK,
        AUDIO_FOCUSED,
    }
}
