/*
 * Shows Bookmark entries as checkable rows labeled with the bookmark name, while row ids come from
 * each bookmark's linked Rating2. Every lookup first checks that both objects are non-null and
 * valid Realm objects, so deleted or detached entries yield an empty label and an invalid id
 * instead of an exception.
 */
package ru.fenvalin.yoradio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import io.realm.RealmObject;

import java.util.List;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.data.model.Bookmark;
import ru.fenvalin.yoradio.data.model.Rating2;

public class GenreAdapter extends ArrayAdapter<Bookmark> {

    private LayoutInflater inflater;

    public GenreAdapter(Context context, List<Bookmark> bookmarks) {
        super(context, R.layout.adapter_genre, bookmarks);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Ids come from the linked Rating2. hasStableIds below relies on each row's getEntity().getId() staying
     * the same across data changes.
     */
    @Override
    public long getItemId(int position) {
        Bookmark item = getItem(position);
        if (item != null && RealmObject.isValid(item)) {
            Rating2 genreRealm = item.getEntity();
            if (genreRealm != null && RealmObject.isValid(genreRealm)) {
                return genreRealm.getId();
            }
        }
        // AdapterView.INVALID_ROW_ID is Long.MIN_VALUE, so an unusable row never reports the -1 id
        // of the all-genres entry.
        return AdapterView.INVALID_ROW_ID;
    }

    @Override
    public boolean hasStableIds() {
        // Returning true lets a list keep its checked rows keyed by genre id across data changes.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GenreViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_genre, parent, false);
            holder = new GenreViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GenreViewHolder) convertView.getTag();
        }

        Bookmark item = getItem(position);
        String genre = null;
        // Both the bookmark and its Rating2 must be non-null and pass isValid. Otherwise genre stays
        // null and setText(null) leaves the label empty. An id of -1 selects the "all genres"
        // string.
        if (item != null && RealmObject.isValid(item)) {
            Rating2 genreRealm = item.getEntity();
            if (genreRealm != null && RealmObject.isValid(genreRealm)) {
                if (genreRealm.getId() == -1) {
                    genre = getContext().getString(R.string.all_genres);
                } else {
                    // The label is the bookmark's own name; Rating2 only supplies the id checks.
                    genre = getItem(position).getName();
                }
            }
        }
        // Only the text is set here; this adapter never touches the checked state of the
        // CheckedTextView.
        holder.nameCheckBox.setText(genre);
        return convertView;
    }

    private static class GenreViewHolder {
        CheckedTextView nameCheckBox;

        public GenreViewHolder(View itemView) {
            // Keeps the genreName CheckedTextView so a recycled row skips findViewById.
            nameCheckBox = (CheckedTextView) itemView.findViewById(R.id.genreName);
        }
    }
}
