/*
 * Lists one row for each RxPlaylist.SupportFormat constant and reports the tapped format through
 * onItemClick. Positions map to constants by ordinal, so no backing list is kept. Each holder
 * installs its click listener once. Every bind replaces the lambda that listener calls, so a
 * recycled row reports its current format.
 */
package ru.fenvalin.yoradio.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.manager.playlist.RxPlaylist

class ExportPlayListFormatAdapter(
        var onItemClick: ((RxPlaylist.SupportFormat) -> Unit)? = null
) : RecyclerView.Adapter<ExportPlayListFormatAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExportPlayListFormatAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_export_play_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExportPlayListFormatAdapter.ViewHolder, position: Int) {
        val dataItem = getItemType(position)
        // onItemClick is read at tap time, so reassigning it later affects rows that are already
        // bound.
        holder.onClick = { onItemClick?.invoke(dataItem) }
        holder.bindToView(dataItem)
    }

    override fun getItemCount(): Int {
        // The row count always equals the number of enum constants.
        return RxPlaylist.SupportFormat.values().size
    }

    private fun getItemType(position: Int): RxPlaylist.SupportFormat {
        // This finds the constant whose ordinal equals the position. A position outside 0 until
        // the constant count throws NoSuchElementException.
        return RxPlaylist.SupportFormat.values().first { it.ordinal == position }
    }

    class ViewHolder(
            val vRoot: View
    ) : RecyclerView.ViewHolder(vRoot) {

        var onClick: (() -> Unit)? = null

        /**
         * The view lookup runs once per holder, on first use.
         */
        private val txtName by lazy { vRoot.findViewById<TextView>(R.id.txt_name) }

        init {
            // The listener is set once, and it calls whatever onClick the latest bind stored.
            vRoot.setOnClickListener { onClick?.invoke() }
        }

        fun bindToView(type: RxPlaylist.SupportFormat) {
            // The when covers every constant, and each one shows its own string resource.
            when (type) {
                RxPlaylist.SupportFormat.M3U -> {
                    txtName.setText(R.string.alert_export_play_list_m3u)
                }
                RxPlaylist.SupportFormat.M3U8 -> {
                    txtName.setText(R.string.alert_export_play_list_m3u8)
                }
                RxPlaylist.SupportFormat.PLS -> {
                    txtName.setText(R.string.alert_export_play_list_pls)
                }
            }
        }
    }
}
