/*
 * Lists the user's own stations (OwnStationRealm rows with a negative id, sorted by "sort") in a
 * grid that is wrapped in a NativeAdAdapter. A tap opens the player, and a long press starts an
 * action mode to delete, edit or select all. selectedIds and multiSelector are kept in step and
 * cleared together; actionMode and menu are captured in onCreateActionMode and are used by
 * updateSelectionUi. realm2 is opened in onCreateView and closed in onDestroyView, and a change
 * listener on the query results refreshes both adapters and the empty view. Deleting removes
 * stations through RadioRepository and, when a user is signed in, also removes their nodes under
 * "ownStations/<uid>" in Firebase.
 */
package ru.fenvalin.yoradio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.vk.sdk.SdkUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.ad.NativeAdAdapter;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.ui.PlayerActivity;
import ru.fenvalin.yoradio.ui.ViewMode;
import ru.fenvalin.yoradio.ui.activity.OwnStationActivity;
import ru.fenvalin.yoradio.ui.adapters.RadioGridAdapter;
import ru.fenvalin.yoradio.widget.seekbarpreference.ItemAutoFitRecyclerView;

import timber.log.Timber;

public class MyRadioFragment extends AbstractRadioListFragment {

    /**
     * Wraps stationAdapter with ads and is the adapter attached to radioList, so data changes are
     * notified on both.
     */
    protected NativeAdAdapter<RadioGridAdapter> adapter2;

    /**
     * Opened in onCreateView and closed in onDestroyView; both the query and the deletion use this
     * instance.
     */
    private Realm realm2;

    private RadioGridAdapter stationAdapter;

    /**
     * Set when the action mode is created; updateSelectionUi dereferences it together with menu.
     */
    private ActionMode actionMode;

    private Menu menu;

    /**
     * Ids of the selected stations, kept free of duplicates by the contains checks before each
     * add.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();

    /**
     * Runs whenever the queried stations change, for example after a deletion, and refreshes the
     * inner adapter, the ad wrapper and the empty view.
     */
    private RealmChangeListener<RealmResults<OwnStationRealm>> resultsListener
            = new RealmChangeListener<RealmResults<OwnStationRealm>>() {
        @Override
        public void onChange(RealmResults<OwnStationRealm> stations) {
            // Updating layout
            stationAdapter.notifyDataSetChanged();
            NativeAdAdapter<RadioGridAdapter> oldAdAdapter = adapter2;
            if (oldAdAdapter != null) {
                oldAdAdapter.notifyDataSetChanged();
            }
            updateEmptyView();
        }
    };

    private View.OnClickListener nowPlayingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A radio id of 0 from the current metadata is treated as nothing playing, so no
            // player is opened.
            long nowPlayingId = SdkUtils.getRadioId(mediaController.getMetadata());
            if (nowPlayingId != 0) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("ru.fenvalin.yoradio.extra.radio_id", nowPlayingId);
                startActivity(intent);
            }
        }
    };

    private MultiSelector multiSelector = new MultiSelector();

    ModalMultiSelectorCallback actionModeCallback
            = new ModalMultiSelectorCallback(multiSelector) {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            super.onCreateActionMode(mode, menu);
            getActivity().getMenuInflater().inflate(R.menu.my_radio_actions,
                    menu);
            actionMode = mode;
            MyRadioFragment.this.menu = menu;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // However the mode ends, both selection stores are cleared so the next mode starts
            // empty.
            super.onDestroyActionMode(mode);
            selectedIds.clear();
            multiSelector.clearSelections();
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Действие удаления станций
            if (item.getItemId() == R.id.remove) {
                if (!selectedIds.isEmpty()) {
                    // The ids are copied once because they are used both for the local deletion
                    // and for the Firebase loop.
                    Long[] ids = selectedIds.toArray(new Long[0]);
                    RadioRepository.deleteOwnStations(realm2, ids);
                    // Remote copies are removed only when auth exists and a user is signed in, one
                    // "ownStations/<uid>/<id>" node per deleted id.
                    @Nullable FirebaseAuth auth = MyRadioFragment.this.auth;
                    if (auth != null) {
                        FirebaseUser user = auth.getCurrentUser();
                        if (user != null) {
                            for (long id : ids) {
                                String uid = user.getUid();
                                FirebaseDatabase.getInstance().getReference("ownStations")
                                        .child(uid)
                                        .child(Long.toString(id))
                                        .removeValue();
                            }
                        }
                    }
                    // Finishing the mode runs onDestroyActionMode, which clears the selection.
                    mode.finish();
                }
            }

            // Действие - редактирование станции
            if (item.getItemId() == R.id.edit) {
                if (!selectedIds.isEmpty()) {
                    // Edit opens the first selected id; updateSelectionUi shows this item only
                    // when exactly one station is selected.
                    long selectedId = selectedIds.get(0);
                    Intent intent = OwnStationActivity.createIntent(getActivity(), selectedId);
                    startActivity(intent);
                    mode.finish();
                }
            }

            // Выбрать все станции
            if (item.getItemId() == R.id.selected_all_action) {
                if (stationAdapter != null) {
                    // The count passed in comes from the ad wrapper, not from stationAdapter; the
                    // returned stations are added without duplicates and the menu is then updated.
                    RealmResults<OwnStationRealm> stations = stationAdapter.selectAll(adapter2.getItemCount());
                    if (stations != null) {
                        for (OwnStationRealm station : stations) {
                            if (!selectedIds.contains(station.getId())) {
                                selectedIds.add(station.getId());
                            }
                        }
                        updateSelectionUi();
                    }
                }
            }

            return true;
        }
    };

    private final Function2<OwnStationRealm, Boolean, Unit> onItemClick
            = new Function2<OwnStationRealm, Boolean, Unit>() {
        @Override
        public Unit invoke(final OwnStationRealm station,
                                        final Boolean isSelectionEnabled) {
            // In selection mode a tap toggles the station's id in the selection; otherwise it
            // opens the player for that station.
            if (isSelectionEnabled) {
                if (selectedIds.contains(station.getId())) {
                    if (selectedIds.contains(station.getId())) {
                        selectedIds.remove(station.getId());
                        updateSelectionUi();
                    }
                } else {
                    if (!selectedIds.contains(station.getId())) {
                        selectedIds.add(station.getId());
                        updateSelectionUi();
                    }
                }
            } else {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("ru.fenvalin.yoradio.extra.radio_id", station.getId());
                startActivity(intent);
            }
            return Unit.INSTANCE;
        }
    };

    private final Function2<OwnStationRealm, Boolean, Unit> onItemLongClick
            = new Function2<OwnStationRealm, Boolean, Unit>() {
        @Override
        public Unit invoke(final OwnStationRealm station,
                                       final Boolean isSelectionEnabled) {
            // A long press outside selection mode starts the action mode first, then toggles the
            // station just like a tap.
            if (!isSelectionEnabled) {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                activity.startSupportActionMode(actionModeCallback);
            }
            if (selectedIds.contains(station.getId())) {
                if (selectedIds.contains(station.getId())) {
                    selectedIds.remove(station.getId());
                    updateSelectionUi();
                }
            } else {
                if (!selectedIds.contains(station.getId())) {
                    selectedIds.add(station.getId());
                    updateSelectionUi();
                }
            }
            return Unit.INSTANCE;
        }
    };

    public MyRadioFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (multiSelector != null) {
            // If selection is still active after the activity is recreated, the action mode is
            // started again with clear-on-prepare turned off so the existing selections are kept.
            if (multiSelector.isSelectable()) {
                if (actionModeCallback != null) {
                    actionModeCallback.setClearOnPrepare(false);


                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    activity.startSupportActionMode(actionModeCallback);
                }
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_radio, container, false);

        realm2 = Realm.getDefaultInstance();

        fab = view.findViewById(R.id.nowPlayingButton);
        fab.setOnClickListener(nowPlayingClickListener);

        setupRecyclerView(view, ViewMode.GRID);

        RealmQuery<OwnStationRealm> query2 = realm2.where(OwnStationRealm.class);
        // Only rows with a negative id are shown, ordered by the "sort" field.
        query2.lessThan("id", 0);
        RealmResults<OwnStationRealm> stations = query2.sort("sort").findAll();
        stations.addChangeListener(resultsListener);

        stationAdapter = new RadioGridAdapter(stations, multiSelector, null, onItemClick,
                onItemLongClick);
        // The wrapper gets the grid layout and the list, and radioList renders this wrapper, not
        // stationAdapter directly.
        adapter2 = new NativeAdAdapter<>(stationAdapter, getAdProvider());
        adapter2.setLayoutMode(ViewMode.GRID);
        adapter2.setRecyclerView((ItemAutoFitRecyclerView) radioList);
        radioList.setAdAdapter(adapter2);
        updateEmptyView();

        setupReviewView(view);
        return view;
    }

    /**
     * The grid layout is fixed, so view mode changes are ignored.
     */
    @Override
    public void onViewModeChanged(ViewMode mode) {
        // Ignore
    }

    @Override
    public void updatePlaybackState() {
        super.updatePlaybackState();

        PlaybackStateCompat state = mediaController.getPlaybackState();
        Long nowPlayingId = SdkUtils.getRadioId(mediaController.getMetadata());
        // PLAYING has no break and falls through into the BUFFERING/CONNECTING branch, so
        // setSelectedId runs twice; for example, a returned position of 5 scrolls to 5 before the
        // refresh, while 0 means no scroll. States not listed, such as paused, keep the current
        // highlight.
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_STOPPED:
                // Stopping clears the highlight of the playing station.
                if (stationAdapter != null) {
                    stationAdapter.setSelectedId(null);
                }
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                int position = 0;
                if (stationAdapter != null) {
                    position = stationAdapter.setSelectedId(nowPlayingId);
                }
                if (position != 0) {
                    radioList.scrollToPosition(position);
                }
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
                if (stationAdapter != null) {
                    stationAdapter.setSelectedId(nowPlayingId);
                }
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The isClosed check avoids closing twice; a close from a different thread throws, and
            // that exception is caught and logged.
            if (!realm2.isClosed()) {
                realm2.close();
            }
        } catch (Exception e) {
            Timber.e(e, "Фрагмент попытался закрыть экземпляр Realm, открытый в другом потоке");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends any open action mode and drops the selection.
        if (actionMode != null) {
            actionMode.finish();
            multiSelector.clearSelections();
            selectedIds.clear();
        }
    }

    /**
     * An empty selection ends the mode, and edit is shown only for exactly one selected station.
     * Select-all is hidden once every station is selected: with 3 stations and 2 selected it is
     * shown, and after selecting the third it is hidden. actionMode and menu must already be set.
     */
    private void updateSelectionUi() {
        if (selectedIds.size() == 0) {
            actionMode.finish();
            multiSelector.clearSelections();
            selectedIds.clear();
        } else if (selectedIds.size() == 1) {
            menu.findItem(R.id.edit).setVisible(true);
        } else {
            menu.findItem(R.id.edit).setVisible(false);
        }
        boolean canVisible = selectedIds.size() != stationAdapter.getItemCount();
        menu.findItem(R.id.selected_all_action).setVisible(canVisible);
    }

    protected void updateEmptyView() {
        // Counts only stationAdapter's items, so ad slots never hide the empty view.
        if (stationAdapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
