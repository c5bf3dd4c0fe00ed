/*
 * Builds a station filter from three controls: a country spinner, a multi-choice genre list and a
 * name field. It publishes the filter as a sticky LoadedEvent on the EventBus whenever one of them
 * changes. The controls are filled when a sticky SyncTracker arrives with a finished, up-to-date
 * or failed status, or when a sticky LoadingEvent delivers a ready filter. Both handlers run on
 * the main thread while the view is registered. Both paths read the current locale's country and
 * genre rows from the Realm that is opened in onCreate and closed in onDestroy. Typing in the name
 * field is debounced by 500 ms through a Handler before publishing.
 */
package ru.fenvalin.yoradio.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.adapter.CountrySpinnerAdapter;
import ru.fenvalin.yoradio.adapter.GenreAdapter;
import ru.fenvalin.yoradio.data.FilterCriteria;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.model.Bookmark;
import ru.fenvalin.yoradio.data.model.Playlist;
import ru.fenvalin.yoradio.data.model.Station;
import ru.fenvalin.yoradio.events.LoadedEvent;
import ru.fenvalin.yoradio.events.LoadingEvent;
import ru.fenvalin.yoradio.events.SyncTracker;

import timber.log.Timber;

/**
 * Фрагмент установки фильтра радиостанций: по стране, по жанру, по содержанию в имени
 */
public class FilterFragment extends Fragment {
    /**
     * Список всех жанров
     */
    ListView genresList;

    /**
     * Поле ввода слова в имени радиостанции
     */
    EditText nameEdit;

    /**
     * Список всех стран. В нем выбираемая страна и при этом еще всегда отображается
     * его текущее состояние - выбранная страна
     */
    private Spinner countrySpinner;
    /**
     * Bundle from a previous instance. When present, its country, genres and text replace the
     * defaults each time a qualifying SyncTracker rebuilds the controls.
     */
    private Bundle savedState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //компаратор сортировки стран
        collator = Collator.getInstance(RadioApp.getInstance().getLocale());
        // One Realm for the fragment's whole lifetime, queried by both selector builders.
        realm = Realm.getDefaultInstance();

        if (savedInstanceState != null) {
            savedState = savedInstanceState;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter, container, false);

        countrySpinner = (Spinner) rootView.findViewById(R.id.countrySpinner);
        genresList = (ListView) rootView.findViewById(R.id.genresList);
        nameEdit = (EditText) rootView.findViewById(R.id.nameEdit);
        clearButton = (ImageButton) rootView.findViewById(R.id.clearBtn);

        //подписка на события шины
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Доступ к объекту базы данных
     */
    private Realm realm;

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (!realm.isClosed()) {
                realm.close();
            }
        } catch (Exception ex) {
            Timber.e(ex, "Фрагмент попытался закрыть экземпляр Realm, открытый в другом потоке");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration follows the view, so event handlers only run while the spinner, list and
        // field exist; sticky events are delivered again on the next registration.
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(SyncTracker tracker) {
        SyncTracker.Status2 status = tracker.status;
        // Only these statuses rebuild the selectors.
        if (status == SyncTracker.Status2.FINISHED_USER_COUNTRY || status == SyncTracker.Status2.FINISHED
                || status == SyncTracker.Status2.UPTODATE || status == SyncTracker.Status2.FAILED) {
            // The defaults are the app's selected country, the genre id -1 (the row that
            // selectGenres treats as all genres) and an empty name.
            long countryId = RadioApp.getInstance().getSelectedCountryId();
            long[] genresIds = new long[]{-1L};
            String searchString = "";
            if (savedState != null) {
                countryId = savedState.getLong("countryId");
                genresIds = savedState.getLongArray("genresIds");
                searchString = savedState.getString("searchText");
            }
            selectCountry(countryId);
            selectGenres(genresIds);
            setSearchText(searchString);
            // The clear button gets its handler only after the controls have been filled.
            clearButton.setOnClickListener(new FilterClickListener(this));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same keys that the SyncTracker handler reads back.
        outState.putString("searchText", nameEdit.getText().toString());
        outState.putLong("countryId", countrySpinner.getSelectedItemId());
        // The checked ids can include -1 when the all-genres row is ticked.
        outState.putLongArray("genresIds", genresList.getCheckedItemIds());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Обработчик изменения выбранной страны вещания
     */
    private AdapterView.OnItemSelectedListener countryListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            FilterFragment activity = FilterFragment.this;
            Activity hostingActivity = activity.getActivity();
            if (hostingActivity != null) {
                InputMethodManager inputManager = (InputMethodManager) hostingActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
            }
            publishFilter();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Обработчик, следящий за паузой в печати: если продолжительность паузы
     * превысит пороговое значение, то запускается переопределенный метод
     */
    private Handler handler = new Handler();

    /**
     * Текущий обработчик поиска по введенной части слова. Вынесен в поле экземпляра, чтобы его затем можно было удалить,
     * если в течение отведенного времени придет новое событие. Т.е. пользователь продолжит ввод
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            Timber.d("Выборка по имени");
            publishFilter();
        }
    };

    /**
     * Устанавливает исходную строку текстового фильтра, а также обработчики
     * получения фокуса и завершения редактирования
     *
     * @param searchText исходная строка фильтра по имени
     */
    private void setSearchText(String searchText) {
        // A null text leaves the field as it is.
        if (searchText != null) {
            nameEdit.setText(searchText);
        }

        //подфильтруем список радио по частичному совпадению имени
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the pending search and schedules a new one 500 ms later,
                // so quickly typing "rock" publishes once, half a second after the "k".
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, 500);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //скрытие клавиатуры по нажатию кнопки поиска
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other actions return false and keep their
                // default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Activity activity = FilterFragment.this.getActivity();
                    if (activity != null) {
                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        //скрытие клавиатуры при потере фокуса
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard, provided the fragment is still attached to an
                // activity.
                if (!hasFocus) {
                    Activity activity = FilterFragment.this.getActivity();
                    if (activity != null) {
                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    private Collator collator;
    /**
     * Reads the spinner's selected id, the checked genre ids and the name text into a
     * FilterCriteria and posts it as sticky, so subscribers that register later still receive the
     * latest filter.
     */
    final void publishFilter() {
        FilterCriteria countryRequest = new FilterCriteria(countrySpinner.getSelectedItemId(), genresList.getCheckedItemIds(), nameEdit.getText().toString());
        EventBus.getDefault().postSticky(new LoadedEvent(countryRequest));
    }

    /**
     * Установка текущей выбранной в выпадающем списке страны
     *
     * @param countryId идентификатор выбираемой страны
     */
    private void selectCountry(long countryId) {
        // Countries are Playlist rows linked to the app's current locale station.
        RadioApp radioApp = RadioApp.getInstance();
        Realm realm = this.realm;
        long currentLocaleId = radioApp.getLocaleStationId();
        RealmQuery<Playlist> query = realm.where(Playlist.class);
        query.equalTo("locale.id", Long.valueOf(currentLocaleId));
        RealmResults<Playlist> countries = query.findAll();
        // With no rows for the locale, the spinner keeps its previous adapter and selection.
        if (countries.size() > 0) {
            ArrayList<Playlist> snapshot = new ArrayList<>(countries);

            //обертки RealmList, RealmResults не пригодны для передачи адаптеру. Необходимо конвертировать в полноценную коллекцию
            ArrayAdapter<Playlist> adapter = new CountrySpinnerAdapter(FilterFragment.this.getActivity(), snapshot);
            adapter.sort(countryComparator);
            countrySpinner.setAdapter(adapter);

            // Before Lollipop, the spinner background is tinted with the accent colour.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                countrySpinner.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.accentColor), PorterDuff.Mode.SRC_IN);
            }
            // The wanted country is found by comparing each row's Station with the one loaded for
            // countryId; if nothing matches, position stays -1.
            Station defaultCountry = RadioRepository.getStation(realm, countryId);
            int position = -1;
            for (int counter = 0; counter < snapshot.size(); counter++) {
                if (snapshot.get(counter).getStation().equals(defaultCountry)) {
                    position = counter;
                    break;
                }
            }
            countrySpinner.setSelection(position);
            // Attached after the initial selection is set.
            countrySpinner.setOnItemSelectedListener(countryListener);
        }
    }

    /**
     * Применяет переданный фильтр к элементам экрана и публикует его
     *
     * @param event событие с параметрами фильтра
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(LoadingEvent event) {
        // Same rebuild as the SyncTracker path, but the values come from the event, and the
        // resulting filter is published right away.
        long countryId = event.value.countryId;
        selectCountry(countryId);
        long genresIds[] = event.value.genreIds;
        selectGenres(genresIds);
        String searchString = event.value.name;
        setSearchText(searchString);
        clearButton.setOnClickListener(new FilterClickListener(this));
        publishFilter();
    }

    /**
     * A row whose station id is -1 goes before any other row; the remaining rows are ordered by
     * name with the locale collator.
     */
    private Comparator<Playlist> countryComparator = new Comparator<Playlist>() {
        @Override
        public int compare(Playlist left, Playlist right) {
            if (left.getStation().getId() == -1L) {
                return -1;
            } else {
                if (right.getStation().getId() == -1L) {
                    return 1;
                }
            }
            return collator.compare(left.getName(), right.getName());
        }
    };
    /**
     * Same rule for genres, keyed on the entity id, so the -1 row lands at position 0, which
     * selectGenres uses as the all-genres entry.
     */
    private Comparator<Bookmark> genreComparator = new Comparator<Bookmark>() {
        @Override
        public int compare(Bookmark left, Bookmark right) {
            if (left.getEntity().getId() == -1L) {
                return -1;
            } else {
                if (right.getEntity().getId() == -1L) {
                    return 1;
                }
            }
            return collator.compare(left.getName(), right.getName());
        }
    };
    /**
     * Adapter rebuilt on every selectGenres call; its item ids are what binarySearch matches
     * against.
     */
    GenreAdapter genreAdapter;

    /**
     * Receives a FilterClickListener once the controls are filled.
     */
    private ImageButton clearButton;


    /**
     * Цепляет к списку жанры, отмечает выбранные
     *
     * @param genresIds идентификаторы уже выбранных жанров
     */
    private void selectGenres(long[] genresIds) {
        // Genres are Bookmark rows linked to the current locale station.
        Realm realm = this.realm;
        long currentLocaleId = RadioApp.getInstance().getLocaleStationId();
        RealmQuery<Bookmark> query = realm.where(Bookmark.class);
        query.equalTo("locale.id", Long.valueOf(currentLocaleId));
        RealmResults<Bookmark> fileGenres = query.findAll();
        if (fileGenres.size() > 0) {
            ArrayList<Bookmark> snapshot = new ArrayList<>(fileGenres);
            genreAdapter = new GenreAdapter(getActivity(), snapshot);
            genreAdapter.sort(genreComparator);
            genresList.setAdapter(genreAdapter);
            // Multiple choice lets several genres be ticked at once.
            genresList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            boolean allGenres = true;
            if(genresIds != null) {
                // The ids are sorted in place so binarySearch can test each row's id; saved ids
                // {7, 3} become {3, 7}, and the rows with ids 3 and 7 are ticked.
                Arrays.sort(genresIds);
                for (int position = 0; position < genreAdapter.getCount(); position++) {
                    int valuePosition = Arrays.binarySearch(genresIds, (genreAdapter.getItemId(position)));
                    if (valuePosition >= 0) {
                        genresList.setItemChecked(position, true);
                        allGenres = false;
                    }
                }
            }
            // When no id was given or none matched, row 0 is ticked, which is the -1 row after
            // sorting.
            if(allGenres) {
                genresList.setItemChecked(0, true);
            }
            genresList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the -1 row, or unticking the last genre, resets the list to row 0
                    // alone; any other tap keeps the clicked genres and unticks row 0, so a
                    // specific pick removes the all-genres tick.
                    if(id == -1L || genresList.getCheckedItemCount() == 0) {
                        genresList.clearChoices();
                        genresList.setItemChecked(0, true);
                    } else {
                        genresList.setItemChecked(0, false);
                    }
                    FilterFragment activity = FilterFragment.this;
                    Activity hostingActivity = activity.getActivity();
                    if (hostingActivity != null) {
                        InputMethodManager inputManager = (InputMethodManager) hostingActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                    }
                    // Every genre tap republishes the filter immediately, without the typing
                    // delay.
                    publishFilter();
                }
            });
        }
    }
}
