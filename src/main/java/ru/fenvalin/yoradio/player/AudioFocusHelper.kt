/*
 * Tracks the player's audio focus and turns the system's focus changes into commands on a media
 * controller. requestFocus asks AudioManager for focus, using an AudioFocusRequest on API 26 and
 * above or the older stream-based call below it, and records the outcome in focusState.
 * FocusChangeListener updates the same focusState as the system reports changes, then stops,
 * pauses, lowers the volume or resumes playback through the controller. Both release and a
 * permanent loss go through abandonFocus, which puts focusState back to its default so that the
 * next requestFocus asks the system again.
 */
package ru.fenvalin.yoradio.player

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.support.v4.media.session.MediaControllerCompat
import androidx.media.AudioAttributesCompat
import timber.log.Timber

/**
 * Helper class for managing audio focus
 */
class AudioFocusHelper(
    context: Context,
    private val audioAttributes: AudioAttributesCompat,
    private val mediaController: MediaControllerCompat
)
{
    /**
     * Focus states kept as plain ints; the default value means no focus is currently held or
     * requested.
     */
    private var stateDefault = 0
    private val stateLost = -1
    private val stateFocused = 1
    private val statePaused = 2
    private val stateDucked = 3
    private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * One listener instance is reused so the legacy abandonAudioFocus call gets the same object
     * that was registered.
     */
    private val focusListener: FocusChangeListener = FocusChangeListener()
    private var focusState = stateDefault
    /**
     * Records that a duck lowered the volume, so the next regain restores it exactly once.
     */
    private var volumeLowered = false
    private var focusType: Int = if (audioAttributes == null) AudioManager.AUDIOFOCUS_NONE else AudioManager.AUDIOFOCUS_GAIN
    private lateinit var audioFocusRequest: AudioFocusRequest

    init
    {
        // The request is built only on API 26 and above; below that the lateinit field stays
        // unset, and every read of it sits behind the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            audioFocusRequest = AudioFocusRequest.Builder(focusType)
                .setAudioAttributes(audioAttributes.unwrap() as AudioAttributes)
                .setWillPauseWhenDucked(false)
                .setOnAudioFocusChangeListener(focusListener)
                .build()
        }
    }

    /**
     * Returns whether playback may start. For example, from the default state a granted request
     * moves focusState to focused and returns true, while a denied one leaves it at default and
     * returns false. In the paused state no new request is made and the result is false.
     */
    fun requestFocus(): Boolean
    {
        if (focusType == AudioManager.AUDIOFOCUS_NONE)
        {
            if (focusState != stateDefault)
            {
                abandonFocus(true)
            }
        } else
        {
            if (focusState == stateDefault)
            {
                val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // Rebuilds the request from the existing one while keeping the same attributes
                    // and listener.
                    audioFocusRequest = AudioFocusRequest.Builder(audioFocusRequest)
                        .setAudioAttributes(audioAttributes.unwrap() as AudioAttributes)
                        .setWillPauseWhenDucked(false)
                        .setOnAudioFocusChangeListener(focusListener)
                        .build()
                    audioManager.requestAudioFocus(audioFocusRequest)
                } else
                {
                    audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, focusType)
                }
                focusState = if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) stateFocused else stateDefault
            }
            return focusState != stateDefault && focusState != statePaused
        }
        // With no focus type there is nothing to hold, so playback is allowed.
        return true
    }

    /**
     * Abandon audio focus regardless of its current state
     */
    fun release()
    {
        abandonFocus(true)
    }

    /**
     * When force is false, a GAIN holder keeps its focus unless it has already been lost.
     */
    private fun abandonFocus(force: Boolean)
    {
        if (focusType == AudioManager.AUDIOFOCUS_NONE && focusState == stateDefault)
        {
            return
        }

        if (focusType == AudioManager.AUDIOFOCUS_GAIN && focusState != stateLost && !force)
        {
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            audioManager.abandonAudioFocusRequest(audioFocusRequest)
        } else
        {
            audioManager.abandonAudioFocus(focusListener)
        }

        // Resetting to default makes the next requestFocus ask the system again.
        focusState = stateDefault
    }

    private inner class FocusChangeListener : AudioManager.OnAudioFocusChangeListener
    {
        override fun onAudioFocusChange(change: Int)
        {
            // The previous state is captured so a regain after a duck can be told apart from a
            // regain after a pause.
            val previousState = focusState

            when (change)
            {
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
                {
                    focusState = statePaused
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                {
                    focusState = stateDucked
                }
                AudioManager.AUDIOFOCUS_LOSS ->
                {
                    focusState = stateLost
                }
                AudioManager.AUDIOFOCUS_GAIN ->
                {
                    focusState = stateFocused
                }
                else ->
                {
                    // Unknown change codes are logged and ignored, and focusState is left
                    // unchanged.
                    Timber.e("Unknown focus change type: $change")
                    return
                }
            }

            if (focusState == stateDefault)
            {
            } else if (focusState == stateLost)
            {
                // A permanent loss stops playback and then gives focus up, which leaves focusState
                // at default.
                mediaController.transportControls.stop()
                abandonFocus(true)
            } else if (focusState == statePaused)
            {
                mediaController.transportControls.pause()
            } else if (focusState == stateDucked)
            {
                // Sends a custom session command with no extras and no result receiver; what it
                // does depends on the session that handles it.
                mediaController.sendCommand("lower_volume", null, null)
                volumeLowered = true
            } else if (focusState == stateFocused)
            {
                // Focus regained: restore the volume if it was lowered, and resume playback
                // unless focus returned straight from ducking.
                if (volumeLowered)
                {
                    mediaController.sendCommand("restore_volume", null, null)
                    volumeLowered = false
                }
                // Duck then gain restores the volume without calling play, because playback was
                // never paused. Pause then gain calls play.
                if (previousState != stateDucked)
                {
                    mediaController.transportControls.play()
                }
            } else
            {
                throw IllegalStateException("Unknown audio focus state: $focusState")
            }
        }
    }
}
