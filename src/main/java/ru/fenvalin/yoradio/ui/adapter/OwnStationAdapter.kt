/*
 * Shows the user's own stations from RealmResults in grid items. It links taps to a shared
 * MultiSelector and marks the currently playing station. swap replaces the data and clears the
 * playing mark. showNowPlayingIndicator then refreshes only the rows that gain or lose the mark.
 * selectAll marks every row, but only while the selector is selectable.
 */
package ru.fenvalin.yoradio.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bignerdranch.android.multiselector.MultiSelector

import io.realm.RealmResults

import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.db.model.RadioRealm
import ru.fenvalin.yoradio.ui.viewholder.ItemOwnStationViewHolder

/** Адаптер для отображения списка собственных радиостанций */
class OwnStationAdapter(
        private var items: RealmResults<RadioRealm>? = null,
        private val selector: MultiSelector,
        private var nowPlayingItemId: Long? = null,
        var onItemClick: ((RadioRealm, Boolean) -> Unit)? = null,
        var onItemLongClick: ((RadioRealm, Boolean) -> Unit)? = null
) : RecyclerView.Adapter<ItemOwnStationViewHolder>() {

    init {
        setHasStableIds(true)
    }

    /**
     * Создание элемента списка
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemOwnStationViewHolder {
        val vRoot = LayoutInflater.from(parent.context).inflate(R.layout.adapter_radio_grid_item, parent, false)
        return ItemOwnStationViewHolder(vRoot, selector)
    }

    /**
     * Отрисовка элемента списка
     */
    override fun onBindViewHolder(holder: ItemOwnStationViewHolder, position: Int) {
        // With no results set, the row is left unbound.
        val dataItem = items?.get(position) ?: return
        // Deleted Realm objects are not valid, and reading them would fail, so such rows are
        // skipped.
        if (dataItem.isValid) {
            // The result of tapSelection is passed to the callback as its second argument.
            holder.setOnClick { onItemClick?.invoke(dataItem, selector.tapSelection(holder)) }
            holder.setOnLongClick {
                // The callback receives this first result before any second toggle. When that
                // result is false, tapSelection is called once more.
                val isSelected = selector.tapSelection(holder)
                onItemLongClick?.invoke(dataItem, isSelected)
                if (!isSelected) {
                    selector.tapSelection(holder)
                }
            }
            holder.bindToData(dataItem)
            // The mark shows only when a playing id is set and equals this station's id.
            holder.setPlayingIndicatorVisible(nowPlayingItemId != null && nowPlayingItemId == dataItem.id)
        }
    }

    fun swap(items: RealmResults<RadioRealm>?) {
        this.items = items
        // The new list may not contain the old station, so the caller must call
        // showNowPlayingIndicator again.
        nowPlayingItemId = null
        notifyDataSetChanged()
    }

    /**
     * Выделение всех элементов списка
     */
    fun selectAll(): RealmResults<RadioRealm>? {
        // When the selector is not selectable, nothing is selected and null is returned.
        if (selector.isSelectable) {
            (0 until itemCount).forEach { selector.setSelected(it, getItemId(it), true) }
            return items
        }
        return null
    }

    /**
     * Показать индикатор воспроизведения в списке по значению идентификатора Realm
     */
    fun showNowPlayingIndicator(radioId: Long?): Int {
        val oldNowPlayingItemId = nowPlayingItemId
        nowPlayingItemId = radioId
        // The index is -1 when radioId is null or not found in the list.
        val newIndex = nowPlayingItemId?.let { id -> items?.indexOfFirst { it.id == id } } ?: -1
        val oldIndex = oldNowPlayingItemId?.let { id -> items?.indexOfFirst { it.id == id } } ?: -1
        // For example, if the old station is at 2 and the new one at 5, both rows are rebound.
        // Passing the same id yields equal indexes, so nothing is refreshed.
        if (newIndex != oldIndex) {
            notifyItemChanged(newIndex)
            notifyItemChanged(oldIndex)
        }
        return newIndex
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }
}
