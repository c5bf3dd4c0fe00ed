/*
 * Lists genre names in checkable rows, each bound through a holder cached in the view's tag. The
 * entry whose genre id is -1 shows the localized all-genres label. Row ids are genre ids, and the
 * adapter declares them stable, so an id stays with its genre rather than its position.
 */
package ru.fenvalin.yoradio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.db.model.GenreNameRealm;
import ru.fenvalin.yoradio.db.model.GenreRealm;

public class GenresAdapter extends ArrayAdapter<GenreNameRealm> {
    private LayoutInflater inflater;

    public GenresAdapter(Context context, List<GenreNameRealm> genres) {
        super(context, R.layout.adapter_genre, genres);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder genreViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_genre, parent, false);
            genreViewHolder = new ViewHolder(convertView);
            convertView.setTag(genreViewHolder);
        } else {
            genreViewHolder = (ViewHolder) convertView.getTag();
        }

        // Stays null if the item or its genre is missing or invalid; setText(null) then clears the
        // recycled row instead of leaving an old name.
        String genreName = null;
        GenreNameRealm genre = getItem(position);
        if (genre != null && genre.isValid()) {
            GenreRealm genreObj = genre.getGenre();
            if (genreObj != null && genreObj.isValid()) {
                // Genre id -1 gives R.string.all_genres, and any other id gives the item's own
                // name.
                genreName = genreObj.getId() == -1
                        ? getContext().getString(R.string.all_genres)
                        : getItem(position).getName();
                }
        }

        genreViewHolder.name.setText(genreName);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Holds because getItemId returns the genre id, which follows the item and not its
        // position.
        return true;
    }

    @Override
    public long getItemId(int position) {
        GenreNameRealm genre = getItem(position);
        if (genre == null || !genre.isValid()) {
            // Missing or invalid items and genres get the framework's invalid-row id instead of
            // throwing.
            return AdapterView.INVALID_ROW_ID;
        }
        GenreRealm genreObj = genre.getGenre();
        if (genreObj == null || !genreObj.isValid()) {
            return AdapterView.INVALID_ROW_ID;
        }
        return genreObj.getId();
    }


    private static class ViewHolder {
        CheckedTextView name;

        private ViewHolder(View convertView) {
            // The layout must contain a CheckedTextView with id genreName, or the cast fails.
            name = (CheckedTextView) convertView.findViewById(R.id.genreName);
        }
    }
}
