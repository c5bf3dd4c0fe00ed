/*
 * Lists the stored stations that match the filter carried by the sticky LoadedEvent, with native
 * ads mixed in. onCreateView builds a RadioAdapter over this fragment's Realm, wraps it in a
 * NativeAdAdapter and installs the wrapper on the list. onEvent later runs a Realm query built
 * from the filter criteria and hands the results to that adapter. Sync progress (SyncTracker) and
 * favourites updates (StationsEvent) only redraw the list and reset the empty text and refresh
 * button through updateEmptyState. The handlers use adapter, emptyView and refreshButton, so they
 * rely on onCreateView having run first.
 */
package ru.fenvalin.yoradio.ui.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vk.sdk.SdkUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.adapter.RadioAdapter;
import ru.fenvalin.yoradio.ad.NativeAdAdapter;
import ru.fenvalin.yoradio.async.DownloadDataService;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.model.Genre;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.events.LoadedEvent;
import ru.fenvalin.yoradio.events.StationsEvent;
import ru.fenvalin.yoradio.events.SyncTracker;
import ru.fenvalin.yoradio.data.FilterCriteria;
import ru.fenvalin.yoradio.ui.PlayerActivity;
import ru.fenvalin.yoradio.ui.ViewMode;
import ru.fenvalin.yoradio.widget.seekbarpreference.ItemAutoFitRecyclerView;

public class AllRadioFragment extends AbstractRadioListFragment {

    /**
     * Shown only when the store holds no stations for the current country. A tap asks
     * DownloadDataService to fetch the data again.
     */
    private Button refreshButton;

    /**
     * An id of 0 from the media controller's metadata opens nothing. Any other id starts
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_radio, container, false);

        fab = (FloatingActionButton) rootView.findViewById(R.id.nowPlayingButton);
        fab.setOnClickListener(nowPlayingClickListener);

        refreshButton = (Button) rootView.findViewById(R.id.refreshButton);
        // The service is started through the application object, not the fragment's activity.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application application = RadioApp.getInstance();
                application.startService(new Intent(application, DownloadDataService.class));
            }
        });

        setupRecyclerView(rootView, RadioApp.getInstance().getViewMode());

        ViewMode viewMode = RadioApp.getInstance().getViewMode();
        Realm realm = this.realm;
        Genre userGenre = RadioRepository.getGenre(realm, RadioApp.getInstance().getLocaleStationId());
        adapter = new RadioAdapter(realm, userGenre, viewMode,
                SdkUtils.getAppComponentFromFragment(this));
        adapter.setListener(radioItemListener);
        // The list receives the ad wrapper, not the RadioAdapter, so rows reach the RecyclerView
        // through NativeAdAdapter.
        adAdapter = new NativeAdAdapter<>(adapter, getAdProvider());
        adAdapter.setLayoutMode(viewMode);
        adAdapter.setRecyclerView((ItemAutoFitRecyclerView) radioList);
        radioList.setAdAdapter(adAdapter);

        // No filter has arrived yet, so -1 (no country) is used. If the adapter is empty, whether
        // the text or the refresh button shows depends on whether any station at all is stored.
        updateEmptyState(-1);

        setupReviewView(rootView);

        return rootView;
    }

    /**
     * Rebuilds the station list from the filter. Because it is sticky, the last LoadedEvent is
     * also delivered when the fragment registers. POSTING runs it on the posting thread, which
     * then uses this fragment's Realm.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void onEvent(LoadedEvent loadedEvent) {
        RadioApp.getInstance().setSelectedCountryId(loadedEvent.value.countryId);
        Realm realm = this.realm;
        FilterCriteria request = loadedEvent.value;
        long countryId = request.countryId;
        long[] genreIds = request.genreIds;
        String name = request.name;

        RealmQuery<OwnStationRealm> query =
                realm.where(OwnStationRealm.class);
        // The base conditions keep only published stations with id >= 0.
        query.equalTo("published", Boolean.TRUE);
        query.greaterThanOrEqualTo("id", 0);
        if (countryId != -1) {
            query.equalTo("countryId", countryId);
        }

        // Only the first id is checked for -1. For example, {3, 7} adds (genres.id == 3 OR
        // genres.id == 7), while {-1} or {} adds no genre condition.
        if (genreIds.length > 0 && genreIds[0] != -1L) {
            query.beginGroup();
            for (int i = 0; i < genreIds.length; i++) {
                query.equalTo("genres.id", genreIds[i]);
                // or() goes between consecutive genre conditions and never after the last one: ids
                // {3, 7, 9} give two calls.
                if (i < genreIds.length - 1) {
                    query.or();
                }
            }
            query.endGroup();
        }

        // For example, the name "Rock" becomes "rock" and matches a lowerCaseName of "classic
        // rock". A null or "" name skips this condition.
        if (!TextUtils.isEmpty(name)) {
            // Поиск по названию без учёта регистра
            query.contains("lowerCaseName", name.toLowerCase());
        }

        // Results are ordered by the sort field, ascending by Realm's default.
        RealmResults<OwnStationRealm> radios = query.sort("sort").findAll();
        adapter.setRadios(radios, canAnimate());

        if (adAdapter != null) {
            adAdapter.reloadAds();
        }

        // This runs after setRadios, so getItemCount reflects the new results.
        updateEmptyState(loadedEvent.value.countryId);
    }

    /**
     * Updates the empty view on sync progress, on the main thread. The country for
     * updateEmptyState comes from the sticky LoadedEvent, or is -1 when none has been posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(SyncTracker tracker) {
        LoadedEvent loadEvent = EventBus.getDefault().getStickyEvent(LoadedEvent.class);
        // STARTED takes the default branch, which shows the loading text and hides refresh.
        if (getView() == null) {
            return;
        }
        switch (tracker.status) {
            case FINISHED_USER_COUNTRY:
                if (getView() != null) {
                    updateEmptyState(loadEvent != null ? loadEvent.value.countryId : -1);
                }
            break;
            // The finished states first reset the text to the empty message, then updateEmptyState
            // picks what is visible. FINISHED_USER_COUNTRY keeps the current text.
            case FINISHED:
            case FINISHED_WITH_ERRORS:
            case UPTODATE:
                if (getView() != null) {
                    emptyView.setText(R.string.empty);
                    updateEmptyState(loadEvent != null ? loadEvent.value.countryId : -1);
                }
            break;
            // FAILED ignores the current filter and checks for stations in any country.
            case FAILED:
                updateEmptyState(-1);
            break;
            default:
                emptyView.setText(R.string.loading_stations);
                emptyView.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * Favourite marks changed, so both adapters redraw every row without querying again. Returns
     * early when the adapters have not been built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirebaseFavoritesReceivedEvent(StationsEvent firebaseFavoritesReceivedEvent) {
        if (adapter == null || adAdapter == null) {
            return;
        }
        //Обновляем список радиостанций и рекламу
        adapter.notifyDataSetChanged();
        adAdapter.notifyDataSetChanged();
        LoadedEvent loadEvent = EventBus.getDefault().getStickyEvent(LoadedEvent.class);
        updateEmptyState(loadEvent != null ? loadEvent.value.countryId : -1);
    }

    /**
     * There are three outcomes. If there are rows to show, both views are hidden. If there are no
     * rows but stations are stored for the country, the empty text shows. If no stations are
     * stored, only the refresh button shows. For example, a filter for country 5 that matches
     * nothing while country 5 has 10 stations shows the empty text. The count query ignores
     * published, and -1 counts every country.
     */
    protected void updateEmptyState(long countryId) {
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
        } else {
            RealmQuery<OwnStationRealm> query =
                    realm.where(OwnStationRealm.class);
            query.greaterThanOrEqualTo("id", 0);
            if (countryId != -1) {
                query.equalTo("countryId", countryId);
            }
            if (query.findAll().size() > 0) {
                emptyView.setText(R.string.empty);
                emptyView.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
            } else {
                refreshButton.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}
