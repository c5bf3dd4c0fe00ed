/*
 * Supplies country names to a spinner. The closed view inflates the app's country_spinner_item
 * layout, and the drop-down rows use the platform one-line list item with a cached holder. Both
 * show the localized all-countries string for the entry whose country id is -1 and the stored name
 * for any other entry. Row ids are the country ids.
 */
package ru.fenvalin.yoradio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.db.model.CountryNameRealm;

public class CountriesAdapter extends ArrayAdapter<CountryNameRealm> {
    /**
     * Built once from the constructor's context and reused by both view methods.
     */
    private LayoutInflater inflater;

    public CountriesAdapter(Context context, ArrayList<CountryNameRealm> countries) {
        super(context, R.layout.country_spinner_item, countries);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.country_spinner_item, parent, false);
        }

        CountryNameRealm country = getItem(position);

        // Text is set only for items that report valid; otherwise the view is returned with
        // whatever text it held before.
        if (country.isValid()) {
            String countryName;
            // Id -1 marks the pseudo-entry, so id -1 shows R.string.all_countries while id 7 shows
            // getName().
            if (country.getCountry().getId() == -1) {
                countryName = getContext().getString(R.string.all_countries);
            } else {
                countryName = country.getName();
            }

            // The layout root is cast straight to a TextView, so country_spinner_item must be a
            // bare TextView.
            TextView nameView = (TextView) convertView;
            nameView.setText(countryName);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        CountryHolder countryHolder;
        if (convertView == null) {
            // The holder stored as the tag saves the text1 lookup when a row is reused.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            countryHolder = new CountryHolder(convertView);
            convertView.setTag(countryHolder);
        } else {
            countryHolder = (CountryHolder) convertView.getTag();
        }

        CountryNameRealm country = getItem(position);

        if (country.isValid()) {
            String countryName;
            if (country.getCountry().getId() == -1) {
                countryName = getContext().getString(R.string.all_countries);
            } else {
                countryName = country.getName();
            }

            countryHolder.name.setText(countryName);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        CountryNameRealm item = getItem(position);
        // The row id is the country id, and -1 when the item is no longer valid.
        return item.isValid() ? getItem(position).getCountry().getId() : -1;
    }

    private static class CountryHolder {
        TextView name;

        private CountryHolder(View convertView) {
            name = convertView.findViewById(android.R.id.text1);
        }
    }
}
