/*
 * Shows one row per StreamQuality constant for a single RadioRealm and passes the tapped quality
 * to onItemClick. The row count is zero unless the radio is set and still valid, so the list stays
 * empty until swap supplies one. Each position maps to the constant with that ordinal, and the
 * ViewHolder fills in that quality's icon, title and description. It then dims and disables the
 * row when the radio has no stream URL for that quality.
 */
package ru.fenvalin.yoradio.ui.adapter

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.db.model.RadioRealm
import ru.fenvalin.yoradio.mvp.model.StreamQuality

class StreamQualityAdapter(
        private var radio: RadioRealm? = null,
        var onItemClick: ((StreamQuality) -> Unit)? = null
) : RecyclerView.Adapter<StreamQualityAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.item_stream_quality, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.let {
            val type = getItemType(position)
            // The click closure is replaced on every bind, so a recycled holder reports the
            // quality of its current position rather than the one it was first bound to.
            it.onClick = {
                onItemClick?.invoke(type)
            }
            it.bindToView(type, radio)
        }
    }

    /**
     * A Realm object stops being valid once it is deleted or its Realm is closed, so a stale radio
     * gives an empty list instead of failing on field access.
     */
    override fun getItemCount(): Int = radio
            ?.takeIf { it.isValid }
            ?.let { StreamQuality.values().size }
            ?: 0

    fun swap(radio: RadioRealm?) {
        this.radio = radio
        // A full refresh is used because every row reads from the one radio object, so a new radio
        // can change every row.
        notifyDataSetChanged()
    }

    /**
     * first throws if no constant has this ordinal, but positions never go past getItemCount,
     * which equals values().size.
     */
    private fun getItemType(position: Int): StreamQuality =
            StreamQuality.values().first { it.ordinal == position }

    class ViewHolder(val vRoot: View) : RecyclerView.ViewHolder(vRoot) {
        var onClick: (() -> Unit)? = null

        /**
         * Each child view is looked up once, on first use, and then reused for every later bind of
         * this holder.
         */
        private val ivIcon: ImageView by lazy {
            vRoot.findViewById<ImageView>(R.id.iv_icon)
        }
        private val txtTitle: TextView by lazy {
            vRoot.findViewById<TextView>(R.id.txt_title)
        }
        private val txtDescription: TextView by lazy {
            vRoot.findViewById<TextView>(R.id.txt_description)
        }

        init {
            // The listener is set once and calls whatever onClick holds at tap time; a disabled
            // root view does not deliver clicks, so qualities without a stream never reach the
            // callback.
            vRoot.setOnClickListener { onClick?.invoke() }
        }

        fun bindToView(type: StreamQuality, data: RadioRealm?) {
            // With a null or invalid radio the row is left as it was, and any content from an
            // earlier bind stays in place.
            if (data != null && data.isValid) {
                var streamUrl: String? = null
                when (type) {
                    StreamQuality.HIGH -> {
                        streamUrl = data.streamHigh
                        ivIcon.setImageDrawable(
                                AppCompatResources.getDrawable(vRoot.context,
                                        R.drawable.vector_quality_level_high)
                        )
                        txtTitle.setText(R.string.alert_quality_high)
                        txtDescription.setText(R.string.alert_quality_high_description)
                    }
                    StreamQuality.NORMAL -> {
                        streamUrl = data.streamNorm
                        ivIcon.setImageDrawable(
                                AppCompatResources.getDrawable(vRoot.context,
                                        R.drawable.vector_quality_level_normal)
                        )
                        txtTitle.setText(R.string.alert_quality_normal)
                        txtDescription.setText(R.string.alert_quality_normal_description)
                    }
                    StreamQuality.LOW -> {
                        streamUrl = data.streamLow
                        ivIcon.setImageDrawable(
                                AppCompatResources.getDrawable(vRoot.context,
                                        R.drawable.vector_quality_level_low)
                        )
                        txtTitle.setText(R.string.alert_quality_low)
                        txtDescription.setText(R.string.alert_quality_low_description)
                    }
                }
                // A quality without a stream is shown dimmed and can't be picked
                if (streamUrl.isNullOrEmpty()) {
                    vRoot.isEnabled = false
                    vRoot.alpha = 0.3f
                } else {
                    // Both branches set enabled and alpha because holders are recycled; without
                    // the reset, a row could keep the dimmed state of a quality it showed before.
                    vRoot.isEnabled = true
                    vRoot.alpha = 1.0f
                }
            }
        }
    }
}
