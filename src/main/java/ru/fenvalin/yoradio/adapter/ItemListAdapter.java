/*
 * Declares a RecyclerView adapter over SerializableItem entries, with getItem and setItem taking
 * an adapter position; each method body here is a bare throw null, so any call raises a
 * NullPointerException.
 */
package ru.fenvalin.yoradio.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ru.fenvalin.yoradio.files.SerializableItem;

public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw null;
    }

    @Override
    public int getItemCount() {
        throw null;
    }

    public SerializableItem getItem(int position) {
        throw null;
    }

    public void setItem(int adapterPosition, SerializableItem item) {
        throw null;
    }
}
