/*
 * Presents playlists in a spinner, filling both the closed spinner view and each drop-down row
 * from the playlist's name, and reports each row's id as the id of the playlist's station. getView
 * and getDropDownView apply the same label rule but inflate different layouts, and only the
 * drop-down path keeps a view holder. An item that fails RealmObject.isValid gets no new text, so
 * a recycled view keeps the label it last showed.
 */
package ru.fenvalin.yoradio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.realm.RealmObject;

import java.util.ArrayList;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.data.model.Playlist;

/**
 * Spinner of playlists. The entry whose getStation().getId() is -1 shows the "all countries" string instead of
 * its own name.
 */
public class CountrySpinnerAdapter extends ArrayAdapter<Playlist> {

    private LayoutInflater inflater;

    public CountrySpinnerAdapter(Context context, ArrayList<Playlist> playlistList) {
        super(context, R.layout.country_spinner_item, playlistList);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder holder;
        if (convertView == null) {
            // The platform simple_list_item_1 layout holds a TextView with id text1, which
            // CountryViewHolder looks up once and keeps in the view's tag.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            holder = new CountryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }

        Playlist item = getItem(position);
        String countryName;
        if (RealmObject.isValid(item)) {
            if (item.getStation().getId() == -1) {
                countryName = getContext().getString(R.string.all_countries);
            } else {
                countryName = item.getName();
            }
            holder.nameView.setText(countryName);
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of country_spinner_item is cast straight to TextView below, so that layout
            // must be a single TextView.
            convertView = inflater.inflate(R.layout.country_spinner_item, parent, false);
        }

        Playlist item = getItem(position);
        String countryName;
        if (RealmObject.isValid(item)) {
            if (item.getStation().getId() == -1) {
                countryName = getContext().getString(R.string.all_countries);
            } else {
                countryName = item.getName();
            }
            ((TextView)convertView).setText(countryName);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        Playlist item = getItem(position);
        // Items for which isValid fails report -1.
        return RealmObject.isValid(item) ? item.getStation().getId() : -1;
    }

    /**
     * Keeps the text1 lookup so recycled drop-down rows skip findViewById.
     */
    private static class CountryViewHolder {
        TextView nameView;
        public CountryViewHolder(View itemView) {
            this.nameView = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
