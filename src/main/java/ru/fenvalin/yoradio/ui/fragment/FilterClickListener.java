/*
 * Resets the FilterFragment's filter when clicked: it empties the name field, leaves only genre
 * row 0 checked, redraws the genre list and publishes the result through publishFilter.
 */
package ru.fenvalin.yoradio.ui.fragment;

import android.view.View;

class FilterClickListener implements View.OnClickListener {
	final FilterFragment filterFragment;

	FilterClickListener(FilterFragment filterFragment) {
		this.filterFragment = filterFragment;
	}

	@Override
	public void onClick(View v) {
		filterFragment.nameEdit.setText("");
		filterFragment.genresList.clearChoices();
		filterFragment.genresList.setItemChecked(0, true);
		filterFragment.genreAdapter.notifyDataSetChanged();
		filterFragment.publishFilter();
	}
}
