/*
 * Lets the user pick a radio station from a list fragment, switching between all stations and
 * favorites through toolbar menu items, with a search drawer at the end edge on phones. Filter
 * criteria come from saved state or, on a first start, from the sticky LoadedEvent, and are posted
 * back as a sticky LoadedEvent when the activity finishes. The favorites flag drives which menu
 * items show, the toolbar subtitle and the fragment argument. The navigation button finishes with
 * RESULT_CANCELED.
 */
package ru.fenvalin.yoradio.ui;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.events.LoadedEvent;
import ru.fenvalin.yoradio.events.SyncTracker;
import ru.fenvalin.yoradio.data.FilterCriteria;
import ru.fenvalin.yoradio.ui.alarm.AlarmListener;
import ru.fenvalin.yoradio.ui.fragment.StationListFragment;
import timber.log.Timber;

public class RadioSelectActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Taken at start, kept across recreation through the saved-state bundle, and republished on
     * finish.
     */
    private FilterCriteria criteria;
    /**
     * Saved under SHOW_FAVORITES_ONLY and read back in onCreate. On a first start it is false, so
     * all stations show.
     */
    private boolean showFavoritesOnly;
    /**
     * Read from a boolean resource. On tablets the search toggle stays hidden and back never
     * closes the drawer.
     */
    private boolean isTablet;
    private DrawerLayout drawer;
    /**
     * The fragment built in newFragment, seen through AlarmListener. It stays null if that cast
     * fails, and menu clicks then skip the fragment call.
     */
    private ru.fenvalin.yoradio.ui.alarm.AlarmListener listFragment;
    private Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener(){

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Handled items return true to consume the click, and unknown ids return false.
            switch (menuItem.getItemId()) {
                case R.id.actionShowAllStations:
                    // Menu state and subtitle change before the fragment is told. For example,
                    // choosing all stations sets the flag to false, hides this item, shows the
                    // favorites item and the phone search toggle, and calls onFilterChanged(null).
                    showFavoritesOnly = false;
                    updateMenuItems();
                    updateTitle();
                    if (listFragment != null)
                      listFragment.onFilterChanged(null);
                    return true;
                case R.id.actionShowFavoritesOnly:
                    showFavoritesOnly = true;
                    updateMenuItems();
                    updateTitle();
                    if (listFragment != null)
                        listFragment.onAlarmUpdated();
                    return true;
                case R.id.actionToggleSearchMenu:
                    if (drawer.isDrawerOpen(Gravity.END)) {
                        drawer.closeDrawer(Gravity.END);
                    } else {
                        drawer.openDrawer(Gravity.END);
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Only the item that switches to the other mode is visible. On phones the search toggle shows
     * only in all-stations mode. Tablets leave the toggle alone here, because onCreate hides it
     * once.
     */
    private void updateMenuItems() {
        Menu menu = toolbar.getMenu();
        if (!isTablet) {
            menu.findItem(R.id.actionToggleSearchMenu).setVisible(!showFavoritesOnly);
        }
        menu.findItem(R.id.actionShowAllStations).setVisible(showFavoritesOnly);
        menu.findItem(R.id.actionShowFavoritesOnly).setVisible(!showFavoritesOnly);
    }

    /**
     * The subtitle is the favorites text when the flag is set and the all-radio text otherwise.
     */
    private void updateTitle() {
        toolbar.setSubtitle(toolbar.getContext().getText(
                                showFavoritesOnly ? R.string.menu_favorites : R.string.all_radio));
    }

    @Override
    public void onBackPressed() {
        // On tablets, or when the drawer is closed, back behaves as usual. Otherwise back only
        // closes the drawer.
        if (isTablet || !drawer.isDrawerOpen(Gravity.END)) {
            super.onBackPressed();
        } else {
            drawer.closeDrawer(Gravity.END);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_select);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Saved state takes priority over the sticky event, so a recreated activity keeps its
        // criteria and mode. A first start reads the criteria from the sticky LoadedEvent, if one
        // exists.
        if (savedInstanceState != null) {
            criteria = (FilterCriteria)savedInstanceState.getSerializable("INITIAL_CRITERIA");
            showFavoritesOnly = savedInstanceState.getBoolean("SHOW_FAVORITES_ONLY");
        } else {
            LoadedEvent event = EventBus.getDefault().getStickyEvent(LoadedEvent.class);
            if (event != null) {
                criteria = event.value;
            }
        }
        
        drawer = findViewById(R.id.drawer);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.activity_title_select_radio);
            // Runs after the flag is restored, so a recreated favorites screen shows the favorites
            // subtitle at once.
            updateTitle();
            toolbar.setNavigationIcon(R.drawable.vector_action_back);
            toolbar.setNavigationContentDescription(R.string.cancel);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioSelectActivity.this.setResult(RESULT_CANCELED);
                    RadioSelectActivity.this.finish();
                }
            });
            toolbar.inflateMenu(R.menu.alarm_radio_select_actions);
            toolbar.setOnMenuItemClickListener(menuListener);
            // Needs the inflated menu, so it runs only after inflateMenu.
            updateMenuItems();
            
            if (isTablet) {
                Menu menu = toolbar.getMenu();
                menu.findItem(R.id.actionToggleSearchMenu).setVisible(false);
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A new fragment replaces whatever is in the content container, including one the fragment
        // manager restored, so listFragment refers to the fragment built here.
        ft.replace(R.id.content, newFragment(showFavoritesOnly), null);
        ft.commit();

        SyncTracker syncTracker = EventBus.getDefault().getStickyEvent(SyncTracker.class);
        // A sticky UPTODATE SyncTracker is posted only when none exists, so an existing status is
        // never overwritten.
        if (syncTracker == null) {
            EventBus.getDefault().postSticky(new SyncTracker(SyncTracker.Status2.UPTODATE));
        }

        // Чтобы кнопками громкости /+/- управляли медиа потоком, а не потоком телефона
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds a StationListFragment with the mode in the SHOW_FAVORITES argument. If the cast to
     * AlarmListener fails, the error is logged and the fragment is still returned.
     */
    private Fragment newFragment(boolean showFavorites) {
        Fragment fragment = new StationListFragment();
        Bundle args = new Bundle();
        args.putBoolean("SHOW_FAVORITES", showFavorites);
        fragment.setArguments(args);
        try {
            listFragment = (ru.fenvalin.yoradio.ui.alarm.AlarmListener)fragment;
        } catch(ClassCastException exception) {
            Timber.e(exception, "В фрагменте не реализован необходимый интерфейс!");
        }
        return fragment;
    }


    // При завершении активити исходные критерии снова публикуются событием.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing separates a real exit from recreation, so criteria are republished only when
        // the activity actually leaves, and not on rotation.
        if (isFinishing() && criteria != null) {
            EventBus.getDefault().postSticky(new LoadedEvent(criteria));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are read back in onCreate under the same keys.
        super.onSaveInstanceState(outState);
        outState.putBoolean("SHOW_FAVORITES_ONLY", showFavoritesOnly);
        outState.putSerializable("INITIAL_CRITERIA", criteria);
    }
}
