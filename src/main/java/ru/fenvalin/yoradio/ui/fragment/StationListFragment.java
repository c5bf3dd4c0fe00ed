/*
 * Lists radio stations from the default Realm in a grid and returns the tapped station's id as the
 * activity result. With the SHOW_FAVORITES argument the view opens on favorites; otherwise it only
 * checks the adapter's initial contents, and a sticky LoadedEvent, if one was posted, then
 * replaces them with filtered stations. onAlarmUpdated and onFilterChanged switch between the two
 * lists through showFavorites, and both end in checkIfEmpty. The Realm opened in onCreateView
 * serves every query and is closed in onDestroyView.
 */
package ru.fenvalin.yoradio.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vk.sdk.SdkUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.adapter.RadioAdapter;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.model.Genre;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.events.LoadedEvent;
import ru.fenvalin.yoradio.ui.ViewMode;
import ru.fenvalin.yoradio.ui.alarm.AlarmListener;
import ru.fenvalin.yoradio.widget.AutoFitRecyclerView;

import timber.log.Timber;

public class StationListFragment extends Fragment implements AlarmListener {

    private AutoFitRecyclerView radioRecycler;
    private View listEmpty;
    private Realm realm;
    private RadioAdapter adapter;
    /**
     * While favorites are shown, a changed filter is not applied.
     */
    private boolean showFavorites;

    /**
     * A tap hands the station back to the calling activity and closes it, while a long tap starts
     * playback and leaves the screen open.
     */
    protected RadioAdapter.RadioAdapterListener adapterClickListener = new RadioAdapter.RadioAdapterListener() {
        @Override
        public void onItemClick(OwnStationRealm radio, @Nullable View view) {
            // The caller reads the chosen station's id from the RADIO_ID extra of the RESULT_OK
            // intent.
            Intent i = new Intent();
            i.putExtra("RADIO_ID", radio.getId());
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        }

        @Override
        public void onItemLongClick(OwnStationRealm radio) {
            // Only the id is captured, so the lambda holds no Realm object when the media browser
            // connects.
            final long radioId = radio.getId();
            RadioApp.getInstance().connectMediaBrowser(controller -> SdkUtils.playByRadioId(controller, radioId, true));
        }

        @Override
        public void onFavoriteChanged(OwnStationRealm radio, boolean isChecked) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_station_list, container, false);

        listEmpty = v.findViewById(android.R.id.empty);
        radioRecycler = (AutoFitRecyclerView) v.findViewById(R.id.radioList);
        radioRecycler.setHasFixedSize(true);
        radioRecycler.setAutoFit(true);

        // This fragment owns this Realm instance: the adapter and every query below use it until
        // onDestroyView closes it.
        realm = Realm.getDefaultInstance();

        // The genre looked up for RadioApp's locale station id is handed to the adapter together
        // with the Realm.
        Genre locale = RadioRepository.getGenre(realm, RadioApp.getInstance().getLocaleStationId());

        adapter = new RadioAdapter(realm, locale, ViewMode.GRID, SdkUtils.getAppComponentFromFragment(this));
        adapter.setListener(adapterClickListener);
        radioRecycler.setAdapter(adapter);

        // With no arguments the normal list is used; with SHOW_FAVORITES the favorites query runs
        // at once, otherwise only the emptiness check runs until a LoadedEvent arrives.
        showFavorites = getArguments() != null && getArguments().getBoolean("SHOW_FAVORITES");
        if (showFavorites) {
            onAlarmUpdated();
        } else {
            checkIfEmpty();
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered after onCreateView, so a sticky LoadedEvent delivered at once finds the
        // adapter ready.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering comes before closing realm, so no later event can query a closed instance.
        EventBus.getDefault().unregister(this);

        // Realm throws when closed from a thread other than the one that opened it; that failure
        // is logged instead of breaking the teardown.
        try {
            if (!realm.isClosed()) realm.close();
        } catch (Exception e) {
            Timber.e(e, "Фрагмент попытался закрыть экземпляр Realm, открытый в другом потоке");
        }
    }

    /**
     * Sticky, so the last filter is applied each time the view is created. POSTING runs this on
     * the sender's thread, and realm is confined to the thread that opened it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvent(LoadedEvent event) {
        if (!showFavorites) {
            onFilterChanged(event);
        }
    }

    /**
     * Shows the empty placeholder instead of the list when the adapter has no items.
     */
    protected void checkIfEmpty() {
        if (adapter.getItemCount() > 0) {
            radioRecycler.setVisibility(View.VISIBLE);
            listEmpty.setVisibility(View.GONE);
        } else {
            radioRecycler.setVisibility(View.GONE);
            listEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows only favorite stations.
     */
    @Override
    public void onAlarmUpdated() {
        // Set first, so a LoadedEvent arriving later no longer replaces the favorites.
        showFavorites = true;
        RealmResults<OwnStationRealm> radios = RadioRepository.getFavorites(realm);
        adapter.setRadios(radios, true);

        checkIfEmpty();
    }

    /**
     * Shows all stations that match the filter; null means the selected country, any genre and
     * any name.
     */
    @Override
    public void onFilterChanged(@Nullable LoadedEvent filter) {
        // Clearing the flag lets later LoadedEvents replace this list again.
        showFavorites = false;
        long countryId;
        long[] genreIds;
        String name;
        if (filter == null) {
            countryId = RadioApp.getInstance().getSelectedCountryId();
            // -1: no genre filter
            genreIds = new long[]{-1L};
            name = "";
        } else {
            countryId = filter.value.countryId;
            genreIds = filter.value.genreIds;
            name = filter.value.name;
        }

        // Example: with no filter and selected country 7, getAll receives 7, {-1} and "" and lists
        // every station of country 7.
        RealmResults<OwnStationRealm> radios = RadioRepository.getAll(realm, countryId, genreIds, name);
        adapter.setRadios(radios, true);

        // Run after setRadios so the placeholder matches the new results, such as a name with no
        // matches hiding the grid.
        checkIfEmpty();
    }
}
