/*
 * Lists the user's favourite stations with native ads mixed in. onCreateView fetches the
 * favourites as live RealmResults from RadioRepository and hands them to a RadioAdapter wrapped in
 * a NativeAdAdapter. It also attaches favoritesChangeListener, which redraws the list, reloads ads
 * and toggles the empty view each time those results change.
 */
package ru.fenvalin.yoradio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vk.sdk.SdkUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.adapter.RadioAdapter;
import ru.fenvalin.yoradio.ad.NativeAdAdapter;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.model.Genre;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.ui.PlayerActivity;
import ru.fenvalin.yoradio.ui.ViewMode;
import ru.fenvalin.yoradio.widget.seekbarpreference.ItemAutoFitRecyclerView;

public class FavoriteRadioFragment extends AbstractRadioListFragment {

    /**
     * An id of 0 from the media controller's metadata opens nothing. Any other id opens
     * PlayerActivity with that id in the radio_id extra.
     */
    private View.OnClickListener nowPlayingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            long radioId = SdkUtils.getRadioId(mediaController.getMetadata());
            if (radioId != 0) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("ru.fenvalin.yoradio.extra.radio_id", radioId);
                startActivity(intent);
            }
        }
    };

    /**
     * Realm passes the whole updated result set, so the adapter redraws every row rather than
     * single items.
     */
    private RealmChangeListener<RealmResults<OwnStationRealm>> favoritesChangeListener = new RealmChangeListener<RealmResults<OwnStationRealm>>() {
        @Override
        public void onChange(RealmResults<OwnStationRealm> radios) {
            adapter.notifyDataSetChanged();
            if (adAdapter != null) {
                adAdapter.reloadAds();
            }
            updateEmptyState();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite_radio, container, false);

        fab = (FloatingActionButton) rootView.findViewById(R.id.nowPlayingButton);
        fab.setOnClickListener(nowPlayingClickListener);

        setupRecyclerView(rootView, RadioApp.getInstance().getViewMode());

        ViewMode viewMode = RadioApp.getInstance().getViewMode();
        Realm realm = this.realm;
        Genre userGenre = RadioRepository.getGenre(realm, RadioApp.getInstance().getLocaleStationId());
        RealmResults<OwnStationRealm> favorites = RadioRepository.getFavorites(realm);
        // The listener uses adapter, which is assigned just below. Realm delivers change
        // notifications later, not during this call.
        favorites.addChangeListener(favoritesChangeListener);
        adapter = new RadioAdapter(realm, userGenre, viewMode,
                SdkUtils.getAppComponentFromFragment(this), favorites);
        adapter.setListener(radioItemListener);
        // Animations are off here, whereas the all-stations list passes canAnimate() when it sets
        // its radios.
        adapter.setAnimationsEnabled(false);
        adAdapter = new NativeAdAdapter<>(adapter, getAdProvider());
        adAdapter.setLayoutMode(viewMode);
        adAdapter.setRecyclerView((ItemAutoFitRecyclerView) radioList);
        radioList.setAdAdapter(adAdapter);

        updateEmptyState();

        setupReviewView(rootView);

        return rootView;
    }

    /**
     * Only visibility changes here. The empty view keeps its existing text, and this screen has no
     * refresh button.
     */
    protected void updateEmptyState() {
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

}
