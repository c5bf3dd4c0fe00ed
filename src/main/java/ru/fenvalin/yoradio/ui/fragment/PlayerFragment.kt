/*
 * Drives the player screen for one radio station. onCreate loads the station from Realm using the
 * ID argument. Once MediaBrowserObserver supplies a media controller, it starts that station
 * unless the station is already current. onCreateView builds the play, record, quality and volume
 * controls and an equalizer bottom sheet whose ten sliders are restored from RadioApp and saved
 * back in onStop. User actions go out through the controller or as RecordEvent posts on EventBus.
 * State comes back through the controller callback and through sticky subscriptions that are
 * registered only between onResume and onPause.
 */
package ru.fenvalin.yoradio.ui.fragment

import android.Manifest
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar
import com.vk.sdk.SdkUtils

import io.realm.Realm
import io.realm.RealmObject

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.RadioApp
import ru.fenvalin.yoradio.auth.Priority
import ru.fenvalin.yoradio.data.RadioRepository
import ru.fenvalin.yoradio.data.model.OwnStationRealm
import ru.fenvalin.yoradio.events.RecordEvent
import ru.fenvalin.yoradio.events.RecordStateEvent
import ru.fenvalin.yoradio.events.StreamQualityChangedEvent
import ru.fenvalin.yoradio.player.ControllerReadyListener
import ru.fenvalin.yoradio.player.MediaBrowserObserver
import ru.fenvalin.yoradio.player.PlayerConstants.EQ_BANDS
import ru.fenvalin.yoradio.ui.quality.QualityAlertDialog
import ru.fenvalin.yoradio.util.PermissionHelper
import ru.fenvalin.yoradio.widget.PlayButton
import ru.fenvalin.yoradio.widget.RecordButton
import timber.log.Timber

/**
 * The Player screen
 */
class PlayerFragment : Fragment() {

    // Media player
    /**
     * Button playback control
     */
    private lateinit var playBtn: PlayButton
    /**
     * Button that starts and stops recording of the stream
     */
    private lateinit var recordBtn: RecordButton
    /**
     * Volume control
     */
    private lateinit var volumeSlider: SeekBar
    /**
     * Bitrate view
     */
    private lateinit var txtBitRate: TextView
    /**
     * Quality indicator button
     */
    private lateinit var ibtnQuality: ImageButton

    // Equalizer dialog view
    /**
     * Equalizer dialog
     */
    private lateinit var eqBottomSheetDialog: BottomSheetDialog
    /**
     * Switch for enable/disable equalizer
     */
    private lateinit var eqSwitch: Switch
    /**
     * The ten band sliders are kept in the same order as EQ_BANDS and the saved equalizer state,
     * so slider N always maps to index N-1 in both.
     */
    private lateinit var eqSlider1: VerticalSeekBar
    private lateinit var eqSlider2: VerticalSeekBar
    private lateinit var eqSlider3: VerticalSeekBar
    private lateinit var eqSlider4: VerticalSeekBar
    private lateinit var eqSlider5: VerticalSeekBar
    private lateinit var eqSlider6: VerticalSeekBar
    private lateinit var eqSlider7: VerticalSeekBar
    private lateinit var eqSlider8: VerticalSeekBar
    private lateinit var eqSlider9: VerticalSeekBar
    private lateinit var eqSlider10: VerticalSeekBar

    /**
     * The station shown by this screen, loaded in onCreate. It is read only after an isInitialized
     * and RealmObject.isValid check, because it can be left unset when the lookup fails, and it
     * goes stale once realm is closed.
     */
    private lateinit var radioRealm: OwnStationRealm
    /**
     * Opened in onCreate and closed in onDestroy; radioRealm lives only as long as this instance
     * stays open.
     */
    private lateinit var realm: Realm
    /**
     * Assigned only in onControllerReady. Every listener that touches it relies on the controller
     * having arrived before the user interacts.
     */
    private lateinit var mediaController: MediaControllerCompat
    /**
     * Cached once when the fragment is constructed and used for persisted volume, equalizer and
     * quality settings.
     */
    private val radioApp = RadioApp.getInstance()
    /**
     * Starts true and is cleared after the first playByRadioId call. Only the first switch to this
     * station asks for automatic playback; later controller reconnects pass false.
     */
    private var autoPlay = true

    /**
     * MediaController callbacks
     */
    private val mediaCallback = object: MediaControllerCompat.Callback() {

        // Any playback state change re-syncs the play button, the record button and the bit-rate
        // text from the controller itself; the state argument is ignored.
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            updateNowPlaying()
        }

        // The player reports volume changes as a "volume_changed" session event with an Int
        // "volume" extra.
        override fun onSessionEvent(event: String?, extras: Bundle?) {
            when (event) {
                "volume_changed" -> {
                    extras?.apply {
                        // This is a programmatic progress change, so volumeListener sees fromUser
                        // false and does not send the value back to the player.
                        volumeSlider.progress = getInt("volume")
                    }
                }
            }
        }

    }

    /**
     * One shared listener instance; ControlClickListener dispatches on the ACTION_ constant it was
     * built with.
     */
    private val playClickListener = ControlClickListener(ACTION_TOGGLE_PLAY)

    /**
     * Volume change listener
     */
    private val volumeListener = object: SeekBar.OnSeekBarChangeListener {
        // Only drags by the user reach the player, which prevents a loop with the session event
        // handler above. Progress runs from 0 to 10000, the max set in onCreateView.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                mediaController.apply {
                    SdkUtils.setVolume(this, progress)
                }
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // The volume is persisted only when the drag ends, not on every intermediate step.
            RadioApp.getInstance().setPlayerVolume(seekBar.progress)
        }
    }

    private val qualityClickListener = ControlClickListener(ACTION_SELECT_QUALITY)

    /**
     * Equalizer dialog: Reset all equalizer sliders to the default gain
     */
    private val eqResetListener = ControlClickListener(ACTION_RESET_EQ)

    /**
     * Equalizer dialog: Enable/disable equalizer
     */
     private val eqSwitchListener = object: CompoundButton.OnCheckedChangeListener {
         // This runs only on user toggles: onCreateView restores isChecked before attaching this
         // listener, so the initial restore neither re-sends the state nor logs an analytics
         // event.
         override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
             SdkUtils.setEqualizerEnabled(mediaController, isChecked)

             Bundle().apply {
                 putString(FirebaseAnalytics.Param.ITEM_NAME, EQUALIZER_KEY)
                 putString(FirebaseAnalytics.Param.ITEM_VARIANT, if (isChecked) "on" else "off")
                 // Logs a SELECT_CONTENT analytics event whose item name is "equalizer" and whose
                 // variant is "on" or "off".
                 FirebaseAnalytics.getInstance(context!!).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, this)
             }
         }
     }

    /**
     * Listener for equalizer sliders
     */
    private val eqSliderListener = object: SeekBar.OnSeekBarChangeListener {
        // Intermediate positions are ignored; a gain is sent only once the drag ends.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        // Programmatic progress changes, such as the reset action, never reach this method, so
        // they send no per-band gain.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // While the equalizer is off, moves are kept only on the slider. They are persisted in
            // onStop but not sent to the player.
            if (eqSwitch.isChecked) {
                // The tag holds the EQ_BANDS value assigned in onCreateView, and that value is
                // passed as the band, not the slider index.
                val band: Int = seekBar.tag as Int

                // Slider positions are offset so DEFAULT_GAIN means zero. For example, progress 15
                // sends +5, progress 10 sends 0 and progress 4 sends -6.
                SdkUtils.updateEqualizerGain(mediaController, band, seekBar.progress - DEFAULT_GAIN)
            }
        }
    }

    private val eqButtonListener = ControlClickListener(ACTION_EQUALIZER)

    /**
     * This can be called from controller callbacks after the fragment is detached, so the isAdded
     * guard skips view and resource access in that case.
     */
    private fun updateNowPlaying() {
        if (isAdded) {
            playBtn.syncWithPlayerState(mediaController.playbackState)
            // Recording is possible only while the stream plays.
            recordBtn.isEnabled = SdkUtils.isPlaying(mediaController.playbackState)
            val metadata = mediaController.metadata
            // The bit rate comes from the current metadata as a Long under KEY_BIT_RATE and is
            // narrowed to Int for the format string.
            txtBitRate.text = getString(R.string.bit_rate_indicator_format, metadata.getLong(KEY_BIT_RATE).toInt())
        }
    }


    /**
     * Opens Realm, resolves the station from ARG_RADIO_ID and subscribes to the media browser. A
     * missing argument throws, while a zero ID or an unknown station finishes the host activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        realm = Realm.getDefaultInstance()
        if (arguments != null && arguments!!.containsKey(ARG_RADIO_ID)) {
            val radioId = arguments!!.getLong(ARG_RADIO_ID)
            if (radioId == 0L) {
                activity!!.finish()
            }

            Timber.d("PlayerFragment. Radio ID = %d", radioId)

            // Radio station model
            val radio = RadioRepository.findById(realm, radioId)
            // Both null and an invalid Realm object finish the activity, leaving radioRealm
            // uninitialized.
            if (radio != null && RealmObject.isValid(radio)) {
                radioRealm = radio
                Timber.d("PlayerFragment. Radio realm = %s", radioRealm)
            } else {
                activity!!.finish()
            }

            // The controller arrives asynchronously. Everything that needs mediaController waits
            // for this callback, and mediaCallback is registered through the same observer.
            MediaBrowserObserver.observeBrowser(activity!!, this, mediaCallback, object: ControllerReadyListener {
                override fun onControllerReady(controller: MediaControllerCompat) {
                    mediaController = controller

                    // Playback is started only for a published station that was loaded
                    // successfully; otherwise only the equalizer sync below runs.
                    if (this@PlayerFragment::radioRealm.isInitialized && RealmObject.isValid(radioRealm) && radioRealm.isPublished) {
                        val metadata = mediaController.metadata
                        val currentRadioId = metadata.getLong(KEY_RADIO_ID)
                        // A zero ID means the metadata names no station yet. Both that case and a
                        // different station trigger a switch. If the station already matches, only
                        // the UI is refreshed.
                        if (currentRadioId == 0L || currentRadioId != radioRealm.id) {
                            SdkUtils.playByRadioId(mediaController, radioRealm.id, autoPlay)
                            autoPlay = false
                        } else {
                            updateNowPlaying()
                        }
                    }

                    // Sync the player's equalizer with the switch state
                    SdkUtils.setEqualizerEnabled(mediaController, eqSwitch.isChecked)
                }
            })

        } else {
            // Throws when the fragment is created without the ARG_RADIO_ID argument.
            throw RuntimeException("При создании фрагмента плеера ему не передан идентификатор радиостанции!")
        }
    }

    /**
     * Wires the main controls and builds the equalizer dialog. Each call creates a new dialog, and
     * onDestroyView dismisses it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_player, null)
        txtBitRate = v.findViewById(R.id.txt_bit_rate)
        playBtn = v.findViewById(R.id.playBtn)
        playBtn.setOnClickListener(playClickListener)
        v.findViewById<View>(R.id.cnt_quality).setOnClickListener(qualityClickListener)
        ibtnQuality = v.findViewById(R.id.ibtn_quality)
        recordBtn = v.findViewById(R.id.recordBtn)
        recordBtn.setOnClickListener(ControlClickListener(ACTION_RECORD))

        RadioApp.getInstance().apply {

            // The station may be missing if onCreate finished the activity. In that case the play
            // button state and the quality icon are left at their layout defaults.
            if (this@PlayerFragment::radioRealm.isInitialized && RealmObject.isValid(radioRealm)) {
                // Unpublished stations cannot be played from this screen, matching the isPublished
                // check in onControllerReady.
                playBtn.isEnabled = radioRealm.isPublished

                val quality = getStreamPriority(radioRealm)
                updateQualityIcon(quality)
            }

            volumeSlider = v.findViewById(R.id.volumeSlider)
            volumeSlider.setOnSeekBarChangeListener(volumeListener)
            // The max is set before the saved volume is applied, so stored values up to 10000 are
            // not clamped to the default max.
            volumeSlider.max = 10000
            volumeSlider.progress = getPlayerVolume()

            // Create Equalizer dialog
            eqBottomSheetDialog = BottomSheetDialog(context!!, 0)
            val bottomSheetView = activity!!.layoutInflater.inflate(R.layout.equalizer_dialog, null)
            eqBottomSheetDialog.setContentView(bottomSheetView)
            bottomSheetView.findViewById<Button>(R.id.eqResetBtn).setOnClickListener(eqResetListener)
            bottomSheetView.findViewById<Switch>(R.id.eqEnableSwitch).let {
                eqSwitch = it
                // The saved switch state is applied before the listener is attached, so restoring
                // it is not treated as a user toggle.
                it.isChecked = radioApp.isEqualizerEnabled()
                it.setOnCheckedChangeListener(eqSwitchListener)
            }

            // Indexed 0 to 9 for the ten sliders, in the same order that onStop writes them back.
            val eqStates = radioApp.getEqualizerState()
            eqSlider1 = bottomSheetView.findViewById(R.id.eq_slider_1)
            eqSlider1.progress = eqStates[0]
            eqSlider1.tag = EQ_BANDS[0]
            eqSlider1.setOnSeekBarChangeListener(eqSliderListener)
            bottomSheetView.findViewById<TextView>(R.id.eq_description_1).apply {
                // Band labels use whole thousands above 999. For example, 60 shows "60", 1000
                // shows "1K" and 3500 shows "3K" because integer division truncates.
                text = if (EQ_BANDS[0] < 1000) String.format("%d", EQ_BANDS[0])
                        else String.format("%dK", EQ_BANDS[0] / 1000)
            }
            eqSlider2 = bottomSheetView.findViewById(R.id.eq_slider_2)
            eqSlider2.progress = eqStates[1]
            eqSlider2.tag = EQ_BANDS[1]
            eqSlider2.setOnSeekBarChangeListener(eqSliderListener)
            bottomSheetView.findViewById<TextView>(R.id.eq_description_2).apply {
                text = if (EQ_BANDS[1] < 1000) String.format("%d", EQ_BANDS[1])
                else String.format("%dK", EQ_BANDS[1] / 1000)
            }
            eqSlider3 = bottomSheetView.findViewById(R.id.eq_slider_3)
            eqSlider3.progress = eqStates[2]
            eqSlider3.tag = EQ_BANDS[2]
            eqSlider3.setOnSeekBarChangeListener(eqSliderListener)
            bottomSheetView.findViewById<TextView>(R.id.eq_description_3).apply {
                text = if (EQ_BANDS[2] < 1000) String.format("%d", EQ_BANDS[2])
                else String.format("%dK", EQ_BANDS[2] / 1000)
            }
            eqSlider4 = bottomSheetView.findViewById(R.id.eq_slider_4)
            eqSlider4.progress = eqStates[3]
            eqSlider4.tag = EQ_BANDS[3]
            eqSlider4.setOnSeekBarChangeListener(eqSliderListener)
            bottomSheetView.findViewById<TextView>(R.id.eq_description_4).apply {
                text = if (EQ_BANDS[3] < 1000) String.format("%d", EQ_BANDS[3])
                else String.format("%dK", EQ_BANDS[3] / 1000)
            }
            eqSlider5 = bottomSheetView.findViewById(R.id.eq_slider_5)
            eqSlider5.progress = eqStates[4]
            eqSlider5.tag = EQ_BANDS[4]
            eqSlider5.setOnSeekBarChangeListener(eqSliderListener)
            bottomSheetView.findViewById<TextView>(R.id.eq_description_5).apply {
                text = if (EQ_BANDS[4] < 1000) String.format("%d", EQ_BANDS[4])
                else String.format("%dK", EQ_BANDS[4] / 1000)
            }
            eqSlider6 = bottomSheetView.findViewById(R.id.eq_slider_6)
            eqSlider6.progress = eqStates[5]
            eqSlider6.tag = EQ_BANDS[5]
            eqSlider6.setOnSeekBarChangeListener(eqSliderListener)
            bottomSheetView.findViewById<TextView>(R.id.eq_description_6).apply {
                text = if (EQ_BANDS[5] < 1000) String.format("%d", EQ_BANDS[5])
                else String.format("%dK", EQ_BANDS[5] / 1000)
            }
            eqSlider7 = bottomSheetView.findViewById(R.id.eq_slider_7)
            eqSlider7.progress = eqStates[6]
            eqSlider7.tag = EQ_BANDS[6]
            eqSlider7.setOnSeekBarChangeListener(eqSliderListener)
            bottomSheetView.findViewById<TextView>(R.id.eq_description_7).apply {
                text = if (EQ_BANDS[6] < 1000) String.format("%d", EQ_BANDS[6])
                else String.format("%dK", EQ_BANDS[6] / 1000)
            }
            eqSlider8 = bottomSheetView.findViewById(R.id.eq_slider_8)
            eqSlider8.progress = eqStates[7]
            eqSlider8.tag = EQ_BANDS[7]
            eqSlider8.setOnSeekBarChangeListener(eqSliderListener)
            bottomSheetView.findViewById<TextView>(R.id.eq_description_8).apply {
                text = if (EQ_BANDS[7] < 1000) String.format("%d", EQ_BANDS[7])
                else String.format("%dK", EQ_BANDS[7] / 1000)
            }
            eqSlider9 = bottomSheetView.findViewById(R.id.eq_slider_9)
            eqSlider9.progress = eqStates[8]
            eqSlider9.tag = EQ_BANDS[8]
            eqSlider9.setOnSeekBarChangeListener(eqSliderListener)
            bottomSheetView.findViewById<TextView>(R.id.eq_description_9).apply {
                text = if (EQ_BANDS[8] < 1000) String.format("%d", EQ_BANDS[8])
                else String.format("%dK", EQ_BANDS[8] / 1000)
            }
            eqSlider10 = bottomSheetView.findViewById(R.id.eq_slider_10)
            eqSlider10.progress = eqStates[9]
            eqSlider10.tag = EQ_BANDS[9]
            eqSlider10.setOnSeekBarChangeListener(eqSliderListener)
            bottomSheetView.findViewById<TextView>(R.id.eq_description_10).apply {
                text = if (EQ_BANDS[9] < 1000) String.format("%d", EQ_BANDS[9])
                else String.format("%dK", EQ_BANDS[9] / 1000)
            }

            // The eqButton is looked up in the main layout, but opens the bottom sheet built
            // above.
            v.findViewById<ImageButton>(R.id.eqButton).setOnClickListener(eqButtonListener)
        }

        return v
    }

    /**
     * Closes the Realm opened in onCreate, which leaves radioRealm invalid from then on.
     */
    override fun onDestroy() {
        super.onDestroy()

        realm.close()
    }

    /**
     * Sticky delivery means the latest quality is applied as soon as register runs in onResume,
     * not only on later changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventMainThread(event: StreamQualityChangedEvent) {
        updateQualityIcon(event.quality)
    }

    /**
     * The service reports each recording state; an error is shown once and then dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventMainThread(event: RecordStateEvent) {
        // Because this event is also sticky, the record button picks up the last known state on
        // every resume.
        recordBtn.syncWithRecordState(event.state)
        if (event.state == RecordStateEvent.State.ERROR) {
            Toast.makeText(activity, R.string.toast_record_failed_storage_unmounted, Toast.LENGTH_SHORT).show()
            // Dropping the sticky error also means recordStartStop sees no state afterward and
            // treats the next tap as a start.
            org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event)
        }
    }

    /**
     * Answers the request made by ACTION_RECORD. Only the WRITE_EXTERNAL_STORAGE entry decides the
     * outcome, and a denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Recording starts only when writing to the external storage was granted.
        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE &&
                PermissionHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions, grantResults)) {
            recordStartStop()
        }
    }

    /**
     * Recording toggles: STARTED or IN_PROGRESS stops it, any other state, or none, starts it.
     */
    private fun recordStartStop() {
        // The sticky RecordStateEvent serves as the current recording state, so no separate field
        // is kept here.
        val eventBus = org.greenrobot.eventbus.EventBus.getDefault()
        val state = eventBus.getStickyEvent(RecordStateEvent::class.java)?.state
        if (state == RecordStateEvent.State.STARTED || state == RecordStateEvent.State.IN_PROGRESS) {
            eventBus.post(RecordEvent.createStopEvent())
        } else {
            eventBus.post(RecordEvent.createStartEvent())
        }
    }

    override fun onPause() {
        super.onPause()

        // Paired with register in onResume, so events are delivered only while the fragment is
        // resumed.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()

        org.greenrobot.eventbus.EventBus.getDefault().register(this)
    }

    /**
     * Persists the equalizer switch and the raw slider positions (not the offset gains) so
     * onCreateView can restore them. This relies on onCreateView having assigned every slider.
     */
    override fun onStop() {
        radioApp.apply {
            setEqualizerEnabled(eqSwitch.isChecked)

            // The order must match the eqStates indices read in onCreateView: slider 1 at index 0
            // through slider 10 at index 9.
            val gains = ArrayList<Int>()
            gains.add(eqSlider1.progress)
            gains.add(eqSlider2.progress)
            gains.add(eqSlider3.progress)
            gains.add(eqSlider4.progress)
            gains.add(eqSlider5.progress)
            gains.add(eqSlider6.progress)
            gains.add(eqSlider7.progress)
            gains.add(eqSlider8.progress)
            gains.add(eqSlider9.progress)
            gains.add(eqSlider10.progress)

            setEqualizerState(gains)
        }

        super.onStop()
    }

    /**
     * Picks the high, normal or low quality drawable for the three Priority values and sets it on
     * the quality button.
     */
    private fun updateQualityIcon(quality: Priority) {
        when (quality) {
            Priority.HIGH -> ibtnQuality.setImageDrawable(AppCompatResources.getDrawable(activity!!, R.drawable.vector_quality_level_high))
            Priority.NORMAL -> ibtnQuality.setImageDrawable(AppCompatResources.getDrawable(activity!!, R.drawable.vector_quality_level_normal))
            Priority.LOW -> ibtnQuality.setImageDrawable(AppCompatResources.getDrawable(activity!!, R.drawable.vector_quality_level_low))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each view creation builds a new dialog bound to this context, so the old one is
        // dismissed together with its views.
        eqBottomSheetDialog.dismiss()
    }

    /**
     * A single click listener class for all controls; type selects the branch and must be one of
     * the ACTION_ constants.
     */
    inner class ControlClickListener(private val type: Int): View.OnClickListener {
        override fun onClick(v: View?) {
            when (type) {
                ACTION_TOGGLE_PLAY -> {
                    // Manage playback mode
                    val state = mediaController.playbackState
                    // Buffering and connecting count as playing, so a tap while a stream is still
                    // loading stops it instead of sending a second play.
                    val isPlaying = state.state == PlaybackStateCompat.STATE_PLAYING ||
                            state.state == PlaybackStateCompat.STATE_BUFFERING ||
                            state.state == PlaybackStateCompat.STATE_CONNECTING

                    if (isPlaying) {
                        mediaController.transportControls.stop()
                    } else {
                        mediaController.transportControls.play()
                    }
                }

                ACTION_SELECT_QUALITY -> {
                    // Does nothing when the station is missing or no longer valid. Note that an
                    // uninitialized radioRealm would throw here instead.
                    if (RealmObject.isValid(radioRealm)) {
                        val fm = (activity as AppCompatActivity).supportFragmentManager
                        // The tag lookup prevents a second quality dialog when the button is
                        // tapped again while one is already showing.
                        if (fm.findFragmentByTag(QualityAlertDialog.TAG) == null) {
                            QualityAlertDialog.newInstance(radioRealm.id).show(fm, QualityAlertDialog.TAG)
                        }
                    }
                }

                ACTION_RESET_EQ -> {
                    // Reset all equalizer controls to the default gain
                    mediaController.apply { sendCommand(COMMAND_RESET_EQUALIZER, null, null) }
                    // The reset position comes from a resource, while eqSliderListener subtracts
                    // DEFAULT_GAIN, so these two values must agree for reset to mean zero gain.
                    val defaultGain = resources.getInteger(R.integer.default_gain)
                    eqSlider1.progress = defaultGain
                    eqSlider2.progress = defaultGain
                    eqSlider3.progress = defaultGain
                    eqSlider4.progress = defaultGain
                    eqSlider5.progress = defaultGain
                    eqSlider6.progress = defaultGain
                    eqSlider7.progress = defaultGain
                    eqSlider8.progress = defaultGain
                    eqSlider9.progress = defaultGain
                    eqSlider10.progress = defaultGain
                }

                ACTION_RECORD -> {
                    // If write access is missing, the request result is handled in
                    // onRequestPermissionsResult, which calls recordStartStop only when the
                    // permission is granted.
                    if (PermissionHelper.hasPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        recordStartStop()
                    } else {
                        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE)
                    }
                }

                ACTION_EQUALIZER -> {
                    //Show the dialog
                    eqBottomSheetDialog.show()
                }
            }
        }

    }

    companion object {

        /**
         * Type codes for ControlClickListener; each code selects one branch in onClick.
         */
        private const val ACTION_EQUALIZER = 0
        private const val ACTION_TOGGLE_PLAY = 1
        private const val ACTION_SELECT_QUALITY = 2
        private const val ACTION_RESET_EQ = 3
        private const val ACTION_RECORD = 4

        /**
         * Request code that onRequestPermissionsResult matches before starting a recording.
         */
        private const val REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 1

        private const val EQUALIZER_KEY = "equalizer"
        /**
         * Metadata keys read from the controller's current metadata: the bit rate for the
         * indicator and the station ID for deciding whether to switch stations.
         */
        private const val KEY_BIT_RATE = "ru.fenvalin.yoradio.bit_rate"
        private const val KEY_RADIO_ID = "ru.fenvalin.yoradio.radio_id"
        private const val COMMAND_RESET_EQUALIZER = "equalizer_reset"

        /**
         * Slider position that is sent to the player as zero gain
         */
        private const val DEFAULT_GAIN = 10

        /**
         * The JvmStatic getters give Java callers getArgRadioId() and getFragmentTag(). The
         * argument value must be a Long, because onCreate reads it with getLong.
         */
        @get:JvmStatic @get:JvmName("getArgRadioId") val ARG_RADIO_ID = "radio_id"
        @get:JvmStatic @get:JvmName("getFragmentTag") val TAG = PlayerFragment::class.java.name!!
    }

}
