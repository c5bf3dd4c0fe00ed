package ru.fenvalin.yoradio.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.realm.Realm;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.adapter.RadioAdapter;
import ru.fenvalin.yoradio.db.LocaleRepository;
import ru.fenvalin.yoradio.db.RadioRepository;
import ru.fenvalin.yoradio.db.model.LocaleRealm;
import ru.fenvalin.yoradio.db.model.RadioRealm;
import ru.fenvalin.yoradio.events.FilterCriteriaChangedEvent;
import ru.fenvalin.yoradio.events.PlayCommand;
import ru.fenvalin.yoradio.ui.Appearance;
import ru.fenvalin.yoradio.ui.alarm.FavoritesSwitcher;
import ru.fenvalin.yoradio.util.GlideApp;
import ru.fenvalin.yoradio.widget.AutoFitRecyclerView;

import timber.log.Timber;

/**
 * Grid of stations to pick from. A tap returns the station id as RADIO_ID in the activity result
 * and finishes the activity. A long tap starts playback without leaving.
 */
public class RadioSelectFragment extends Fragment implements FavoritesSwitcher {

    public static final String ARG_SHOW_FAVORITES = "SHOW_FAVORITES";

    private AutoFitRecyclerView radioRecycler;
    private View listEmpty;
    private Realm realm;
    private RadioAdapter adapter;

    /**
     * Callback интерфейса для обработки событий от клика по радиостанции в списке
     */
    protected RadioAdapter.OnItemClickListener adapterClickListener = new RadioAdapter.OnItemClickListener() {
        @Override
        public void onClick(RadioRealm radio, @Nullable View view) {
            Intent i = new Intent();
            i.putExtra("RADIO_ID", radio.getId());
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        }

        @Override
        public void onLongClick(RadioRealm radio) {
            EventBus.getDefault().post(new PlayCommand(radio.getId()));
        }

        @Override
        public void onFavoriteClick(RadioRealm radio, boolean isChecked) {

        }
    };

    public static RadioSelectFragment create(boolean showFavorites) {
        RadioSelectFragment radioSelectFragment = new RadioSelectFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_FAVORITES, showFavorites);
        radioSelectFragment.setArguments(args);

        return radioSelectFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_all_radio, container, false);

        listEmpty = v.findViewById(android.R.id.empty);
        radioRecycler = (AutoFitRecyclerView) v.findViewById(R.id.radioList);
        radioRecycler.setHasFixedSize(true);
        radioRecycler.setAutoFit(true);

        // Owned by this view and closed in onDestroyView. The adapter reads from it until then.
        realm = Realm.getDefaultInstance();

        LocaleRealm localeRealm = LocaleRepository.getById(realm, RadioApp.getInstance().getLocaleId());

        adapter = new RadioAdapter(realm, localeRealm, Appearance.GRID, GlideApp.with(this));
        adapter.setOnItemClickListener(adapterClickListener);
        radioRecycler.setAdapter(adapter);

        // Reflects the adapter's initial content. The sticky filter event delivered at
        // registration updates it again.
        checkIfEmpty();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered after onCreateView, so a sticky FilterCriteriaChangedEvent delivered at once
        // finds the adapter ready.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);

        try {
            if (!realm.isClosed()) realm.close();
        } catch (Exception e) {
            Timber.e(e, "Фрагмент попытался закрыть экземпляр Realm, открытый в другом потоке");
        }
    }

    /**
     * Sticky, so the last filter is applied again each time the view is recreated. POSTING runs
     * this on the sender's thread, and realm is confined to the thread that opened it, so events
     * must be posted from that thread.
     */
    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onFilterCriteriaChangedEvent(FilterCriteriaChangedEvent event) {//Не делать отметку обработанным
        showAllStations(event);
        Timber.d("Фильтр обновлен %s", event.criteria.toString());
    }

    /**
     * Shows the empty placeholder instead of the list when the adapter has no items. Call it after
     * every data change.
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

    @Override
    public void showFavoritesOnly() {
        RealmResults<RadioRealm> radioRealms = RadioRepository.getFavorites(realm);
        adapter.updateRealm(radioRealms, true);

        checkIfEmpty();
    }

    @Override
    public void showAllStations(@Nullable FilterCriteriaChangedEvent event) {
        long countryId;
        long[] genreIds;
        String name;
        if (event == null) {
            countryId = RadioApp.getInstance().getSelectedCountryId();
            // -1: no genre filter
            genreIds = new long[]{-1L};
            name = "";
        } else {
            countryId = event.criteria.countryId;
            genreIds = event.criteria.genreIds;
            name = event.criteria.name;
        }

        RealmResults<RadioRealm> radioRealms = RadioRepository.getAll(realm, countryId, genreIds, name);
        adapter.updateRealm(radioRealms, true);

        checkIfEmpty();
    }

}
