/*
 * Applies a ten-band parametric equalizer to a BASS channel through DX8 PARAMEQ effects. Band
 * settings are built lazily from the app's stored slider values. setChannel must run first: it
 * records the channel and attaches one effect per band. Until then, updateGain, enableFilters and
 * disableFilters do nothing. Enabling pushes each band's stored filter, while disabling pushes
 * flat zero-gain parameters and leaves the stored gains in place, so enabling again restores them.
 */
package ru.fenvalin.yoradio.player

import com.un4seen.bass.BASS
import ru.fenvalin.yoradio.RadioApp
import timber.log.Timber

class Equalizer {

    class FxBand {
        var filter = BASS.BASS_DX8_PARAMEQ()
        var fxHandle: Int = 0
    }

    companion object {
        /**
         * Center frequencies in Hz, which also serve as the keys of bands; a freq not in this list
         * has no band.
         */
        @JvmField val FREQUENCIES = intArrayOf(34, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000)
    }

    private val radioApp: RadioApp

    private var isEnabled: Boolean

    /**
     * The map is built lazily on first use, after construction. By then bandWidth is already 12f.
     * For example, a stored slider value of 10 gives gain 0, and 0 gives -10.
     */
    private val bands : HashMap<Int, FxBand> by lazy {
        val map = HashMap<Int, FxBand>()
        for (i in FREQUENCIES.indices) {
            val band = FxBand()
            band.filter.fBandwidth = bandWidth
            band.filter.fCenter = FREQUENCIES[i].toFloat()
            // Slider states are stored as slider positions; the screen's zero point (default_gain) is 10
            band.filter.fGain = radioApp.equalizerState[i].toInt() - 10.toFloat()
            map[FREQUENCIES[i]] = band
        }
        map
    }

    init {
        radioApp = RadioApp.getInstance()
        isEnabled = radioApp.isEqualizerEnabled
    }

    private val bandWidth = 12f
    private var channel: Int = 0

    fun setChannel(channel: Int) {
        this.channel = channel

        for (i in FREQUENCIES.indices) {
            val band = bands[FREQUENCIES[i]]
            // Each call attaches a new effect at priority 0. Calling setChannel again overwrites
            // the stored handles with a fresh set.
            band?.fxHandle = BASS.BASS_ChannelSetFX(channel,BASS.BASS_FX_DX8_PARAMEQ,0)
        }

        if (isEnabled)
            enableFilters()
    }

    /**
     * gain is stored as the dB value with no offset, for example 3 gives fGain 3f.
     */
    fun updateGain(freq: Int, gain: Int) {
        if (channel == 0)
            return

        val band: FxBand ?= bands[freq]
        band?.filter?.fGain = gain.toFloat()

        // When disabled, the new gain is only kept in the band and reaches BASS on the next
        // enableFilters.
        if (isEnabled) {
            BASS.BASS_FXSetParameters(band!!.fxHandle, band.filter)
        }
    }

    fun setEnabled(isEnabled: Boolean) {
        this.isEnabled = isEnabled
        if (isEnabled)
            enableFilters()
        else
            disableFilters()
    }

    fun reset() {
        for (frequency in FREQUENCIES) {
            val band = bands[frequency]

            // The zero gain is pushed to BASS whether or not the equalizer is enabled.
            band?.filter?.fGain = 0f
            if (band != null)
                BASS.BASS_FXSetParameters(band.fxHandle, band.filter)
        }
    }

    private fun disableFilters() {
        if (channel == 0) return

        // One parameter object is reused for every band, and only fCenter changes per band. Each
        // effect keeps its frequency but goes flat.
        val off = BASS.BASS_DX8_PARAMEQ()
        off.fBandwidth = 12f
        off.fGain = 0f

        for (freq in FREQUENCIES) {
            off.fCenter = bands[freq]?.filter?.fCenter!!
            BASS.BASS_FXSetParameters(bands[freq]!!.fxHandle, off)
        }

    }

    private fun enableFilters() {
        if (channel == 0) return

        for (freq in FREQUENCIES) {
            bands[freq]?.let {
                BASS.BASS_FXSetParameters(it.fxHandle, it.filter)
                Timber.d("EQ: " + it.filter.fCenter + ":" + it.filter.fGain)
            }
        }
    }
}
