/*
 * Binds one own-station row by showing the station name and a logo drawn from that name, and
 * passes root-view clicks to callbacks that the adapter assigns. Selection state from the
 * MultiSelector is kept on the logo's activated flag, which also switches a tint and a select
 * indicator on or off.
 */
package ru.fenvalin.yoradio.ui.viewholder

import androidx.core.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bignerdranch.android.multiselector.MultiSelector
import com.bignerdranch.android.multiselector.MultiSelectorBindingHolder

import kotlin.NotImplementedError

import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.db.model.RadioRealm
import ru.fenvalin.yoradio.manager.icon.OwnStationDrawable
import ru.fenvalin.yoradio.util.toBitmap

class ItemOwnStationViewHolder(private val vRoot: View, selector: MultiSelector) :
        MultiSelectorBindingHolder(vRoot, selector) {

    var onClick: (() -> Unit)? = null
    var onLongClick: (() -> Unit)? = null

    /**
     * Views are looked up lazily on first use, so the layout must contain these ids by the time
     * they are first read.
     */
    private val txtName: TextView by lazy { vRoot.findViewById(R.id.stationName) as TextView }
    private val ivLogo: ImageView by lazy { vRoot.findViewById(R.id.logo) as ImageView }
    private val vPlayingIndicator: View by lazy { vRoot.findViewById(R.id.nowPlayingMark) }
    private val vSelectIndicator: View by lazy { vRoot.findViewById(R.id.iv_select_indicator) }

    init {
        vRoot.setOnClickListener { onClick?.invoke() }
        // Returning true consumes the long press, so no ordinary click follows it.
        vRoot.setOnLongClickListener { onLongClick?.invoke(); true }

    }

    // Write-only: reading is not supported
    var playingIndicatorVisible: Boolean
        set(value) {
            vPlayingIndicator.visibility = if (value) View.VISIBLE else View.GONE
        }
        get() {
            throw NotImplementedError("An operation is not implemented: " +
                    "Property set only")
        }


    fun bindToData(data: RadioRealm) {
        // Skips binding for a deleted or closed Realm object, so the views keep whatever they last
        // showed.
        if (data.isValid) {
            txtName.text = data.name
            ivLogo.setImageBitmap(OwnStationDrawable.Builder(vRoot.context, data.name).apply {
                size(256)
                rect()
            }.build().toBitmap())
        }
    }


    /**
     * Activation is stored on the logo view itself, so isActivated reads back what setActivated
     * last wrote.
     */
    override fun isActivated(): Boolean = ivLogo.isActivated

    override fun setActivated(activated: Boolean) {
        ivLogo.isActivated = activated
        if (activated) {
            vSelectIndicator.visibility = View.VISIBLE
            ivLogo.setColorFilter(ContextCompat.getColor(vRoot.context, R.color.selectedTileTint))
        } else {
            vSelectIndicator.visibility = View.GONE
            ivLogo.clearColorFilter()
        }
    }

    override fun isSelectable(): Boolean = false

    override fun setSelectable(selectable: Boolean) {

    }
}
