/*
 * Base activity for the main screen that wires a toolbar, a start-side menu drawer and an end-side
 * filter area, and switches the content fragment between all, favorite and user-made stations.
 * setContentView builds the toolbar menu, drawer and toggle; onPostCreate then restores the list
 * type saved in RadioApp and shows it. Picking a list in the drawer only saves the choice and sets
 * shouldRefreshOnClose, and SideDrawerListener swaps the fragment once the start drawer has
 * closed. Toolbar actions start playlist import or export through the activity result codes 46 and
 * 47 and the permission code 48. The import and export themselves are done by the abstract methods
 * that subclasses implement.
 */
package ru.fenvalin.yoradio.ui;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vk.sdk.SdkUtils;

import io.realm.Realm;
import io.realm.RealmQuery;

import kotlin.jvm.functions.Function1;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.auth.social.AuthRepository;
import ru.fenvalin.yoradio.bookmarks.BookmarksActivity;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.sleeptimer.SleepActivity;
import ru.fenvalin.yoradio.ui.activity.AboutActivity;
import ru.fenvalin.yoradio.ui.activity.OwnStationActivity;
import ru.fenvalin.yoradio.ui.alarm.AlarmActivity;
import ru.fenvalin.yoradio.ui.fragment.AllRadioFragment;
import ru.fenvalin.yoradio.ui.fragment.BaseFragment;
import ru.fenvalin.yoradio.ui.fragment.FavoriteRadioFragment;
import ru.fenvalin.yoradio.ui.fragment.MenuFragment;
import ru.fenvalin.yoradio.ui.fragment.MyRadioFragment;
import ru.fenvalin.yoradio.ui.fragment.RadioListType;
import ru.fenvalin.yoradio.ui.records.RecordsActivity;
import ru.fenvalin.yoradio.util.PermissionHelper;
import ru.fenvalin.yoradio.widget.MaterialDialogFragment;

import timber.log.Timber;

/**
 * Subclasses must implement showMessage, importPlaylist and openPlaylist, and must call
 * setContentView with a layout holding a drawer view, because the drawer fields are set only
 * there.
 */
public abstract class MainDrawerActivity extends AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * shouldRefreshOnClose marks a pending list switch for onDrawerClosed. isTablet decides
     * whether the filter is a fixed panel or an end-side drawer.
     */
    private boolean shouldRefreshOnClose, isTablet;
    /**
     * The fixed filter panel, which is shown or hidden on tablets only.
     */
    private View filterView;

    @Override
    public void setContentView(int layoutResID) {
        // Inflates through the AppCompat delegate, so the findViewById calls below see the new
        // layout.
        getDelegate().setContentView(layoutResID);

        // Read once per layout and used by setSearchToggleVisible to choose between the panel and
        // the drawer lock.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Устанавливаем меню тулбара
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        //noinspection ConstantConditions
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.radio_actions);
            toolbar.setOnMenuItemClickListener(toolbarMenuListener);

            // Показываем нужный пункт меню
            RadioApp application = RadioApp.getInstance();
            // Shows only the toolbar item that switches away from the saved view mode.
            applyViewMode(application.getViewMode());
        }

        // Устанавливаем сайдменю
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer);
        // The drawer is used without a null check, so the layout must contain R.id.drawer.
        drawerLayout.setDrawerTitle(Gravity.START, getString(R.string.menu_drawer_title));
        drawerLayout.addDrawerListener(new SideDrawerListener());
        // The toggle is created here, so onPostCreate, onConfigurationChanged and
        // onOptionsItemSelected need setContentView to have run first.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.menu_open, R.string.menu_close);

        filterView = findViewById(R.id.filterFragment);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer state once the activity has been restored.
        drawerToggle.syncState();

        RadioApp application = RadioApp.getInstance();

        RadioListType listType = application.getRadioListType();
        switch (listType) {
            case FAVORITES:
                showFavorites();
                break;
            case MY_RADIO:
                showMyRadio();
                break;
            case ALL_RADIO:
            // Any stored type other than FAVORITES or MY_RADIO opens the full station list.
            default:
                showAllRadio();
                break;
        }

        MenuFragment menuFragment = (MenuFragment)getSupportFragmentManager().findFragmentById(R.id.menuFragment);
        //noinspection ConstantConditions
        if (menuFragment != null) {
            // Marks the restored list in the side menu so the checked item matches the content
            // shown.
            menuFragment.setCheckedRadioItem(listType);
        }
    }

    /**
     * Скрывает пункты радио-станции
     */
    protected void hideRadioActions() {
        //noinspection ConstantConditions
        if (toolbar == null) {
            Timber.e("Нельзя скрыть меню создания пользовательской станции, т.к. не инициализирован сам тулбар!");
            return;
        }
        Menu menu = toolbar.getMenu();
        // Each findItem result is used without a null check, so R.menu.radio_actions must define
        // all three ids.
        menu.findItem(R.id.actionAddMyRadio).setVisible(false);
        menu.findItem(R.id.actionImportPlaylist).setVisible(false);
        menu.findItem(R.id.actionExportPlaylist).setVisible(false);
    }

    /**
     * Сбрасывает меню в тот раздел, который должен быть показан по умолчанию
     */
    protected void resetToAllRadio() {
        RadioApp application = RadioApp.getInstance();
        RadioListType listType = application.getRadioListType();
        // The preference is written only when it differs; the list is shown again either way.
        if (!RadioListType.ALL_RADIO.equals(listType)) {
            application.setRadioListType(RadioListType.ALL_RADIO);
        }
        showAllRadio();
    }

    /**
     * Обновляет пункты меню выбора представления списка
     */
    protected void updateSearchToggle() {
        //noinspection ConstantConditions
        if (toolbar == null) {
            Timber.e("Нельзя отобразить меню выбора представления, т.к. не инициализирован сам тулбар!");
            return;
        }

        // Устанавливаем текущий вид представления списка
        RadioApp application = RadioApp.getInstance();
        // The view-mode items depend only on RadioApp's stored mode, so calling this again after
        // showMyRadio hid them brings back the right one.
        applyViewMode(application.getViewMode());
    }

    /**
     * Показывает радиостанции пользователя
     */
    protected void showMyRadio() {
        // Устанавливаем заголовок
        toolbar.setTitle(R.string.menu_my_radio);

        // Показываем подходящие действия
        //noinspection ConstantConditions
        if (toolbar == null) {
            Timber.e("Нельзя скрыть меню создания пользовательской станции, т.к. не инициализирован сам тулбар!");
        } else {
            Menu menu = toolbar.getMenu();
            // Add, import and export actions make sense only for the user's own stations, so they
            // are shown in this list alone.
            menu.findItem(R.id.actionAddMyRadio).setVisible(true);
            menu.findItem(R.id.actionImportPlaylist).setVisible(true);
            menu.findItem(R.id.actionExportPlaylist).setVisible(true);
        }

        // Убираем действия по переключению вида списка
        //noinspection ConstantConditions
        if (toolbar == null) {
            Timber.e("Нельзя скрыть меню выбора представления, т.к. не инициализирован сам тулбар!");
        } else {
            Menu menu = toolbar.getMenu();
            // Both items are hidden, and showAllRadio or showFavorites restores one of them
            // through updateSearchToggle.
            menu.findItem(R.id.actionViewAsGrid).setVisible(false);
            menu.findItem(R.id.actionViewAsList).setVisible(false);
        }

        // Убираем действие по отображению меню выбора жанра
        //noinspection ConstantConditions
        if (toolbar == null) {
            Timber.e("Нельзя скрыть меню создания пользовательской станции, т.к. не инициализирован сам тулбар!");
        } else {
            Menu menu = toolbar.getMenu();
        }
        // Hides the filter toggle and, on phones, locks the end drawer closed.
        setSearchToggleVisible(false);

        // Отображаем список радиостанций
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, new MyRadioFragment(), null);
        // commit runs asynchronously, so the new fragment is not in R.id.content right after this
        // call.
        transaction.commit();
    }

    /**
     * Показывает все радиостанции
     */
    private void showAllRadio() {
        // Устанавливаем заголовок
        toolbar.setTitle(R.string.menu_all_radio);

        // Убираем действия по созданию пользовательской станции
        hideRadioActions();

        // Показываем меню выбора жанра
        //noinspection ConstantConditions
        if (toolbar == null) {
            Timber.e("Нельзя скрыть меню создания пользовательской станции, т.к. не инициализирован сам тулбар!");
        } else {
            Menu menu = toolbar.getMenu();
        }
        // Needed because showMyRadio hides both view-mode items; this shows again the one that
        // matches the stored mode.
        updateSearchToggle();
        // This is the one list where the filter is available.
        setSearchToggleVisible(true);

        // Отображаем список радиостанций
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AllRadioFragment fragment = new AllRadioFragment();
        transaction.replace(R.id.content, fragment, null);
        // Only this list switch uses a fade transition; the other two lists replace the content
        // without one.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    /**
     * Показывает избранные радиостанции
     */
    private void showFavorites() {
        // Устанавливаем заголовок
        toolbar.setTitle(R.string.menu_favorites);

        // Убираем действия по созданию пользовательской станции
        hideRadioActions();

        // Favorites keep the grid/list switch but not the filter, so the view-mode item is
        // restored while the search toggle is hidden below.
        updateSearchToggle();
        //noinspection ConstantConditions
        if (toolbar == null) {
            Timber.e("Нельзя скрыть меню создания пользовательской станции, т.к. не инициализирован сам тулбар!");
        } else {
            Menu menu = toolbar.getMenu();
        }
        setSearchToggleVisible(false);

        // Отображаем список радиостанций
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, new FavoriteRadioFragment(), null);
        transaction.commit();
    }

    /**
     * Колбек, для случаев, когда пользователь нажал назад
     */
    @Override
    public void onBackPressed() {
        // Back closes the menu drawer first, then the filter drawer, and leaves the activity only
        // when neither is open.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        RadioApp application = RadioApp.getInstance();
        // List-type items only store the choice and set shouldRefreshOnClose. The fragment swap
        // happens later in SideDrawerListener.onDrawerClosed, not here.
        drawerLayout.closeDrawer(Gravity.START);
        switch (item.getItemId()) {
            case R.id.allRadio:
                application.setRadioListType(RadioListType.ALL_RADIO);
                item.setChecked(true);
                shouldRefreshOnClose = true;
                return true;
            case R.id.myRadio:
                application.setRadioListType(RadioListType.MY_RADIO);
                item.setChecked(true);
                shouldRefreshOnClose = true;
                return true;
            case R.id.favoriteRadio:
                application.setRadioListType(RadioListType.FAVORITES);
                item.setChecked(true);
                shouldRefreshOnClose = true;
                return true;
            case R.id.sleepTimer:
                startActivity(new Intent(this, SleepActivity.class));
                // Opening another screen clears any list switch still pending, so closing the
                // drawer does not reload the content.
                shouldRefreshOnClose = false;
                return true;
            case R.id.alarm:
                // The alarm, bookmarks and records cases leave shouldRefreshOnClose as it was.
                startActivity(new Intent(this, AlarmActivity.class));
                return true;

            case R.id.bookmarks:
                startActivity(new Intent(this, BookmarksActivity.class));
                return true;

            case R.id.records:
                startActivity(new Intent(this, RecordsActivity.class));
                return true;
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                shouldRefreshOnClose = false;
                return true;
            case R.id.about:
                startActivity(AboutActivity.createIntent(this));
                shouldRefreshOnClose = false;
                return true;
        }
        // Ids not handled above return false, so the menu does not mark the item as selected.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 46 — импорт плейлиста, 47 — выбор папки для экспорта
        if (requestCode == 46 && resultCode == RESULT_OK && data != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "import_playlist");
            FirebaseAnalytics.getInstance(this).logEvent("select_content", bundle);
            // data.getData() is passed on unchecked, so importPlaylist receives whatever Uri the
            // picker returned.
            importPlaylist(data.getData());
        } else if (requestCode == 47 && resultCode == RESULT_OK && data != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "export_playlist");
            FirebaseAnalytics.getInstance(this).logEvent("select_content", bundle);

            Uri treeUri = data.getData();
            // Keeps read and write access to the chosen folder tree after the activity and process
            // are gone.
            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            RadioApp application = RadioApp.getInstance();
            DocumentFile folder = application.getDocumentFolder(treeUri);
            // The export goes to the folder that RadioApp builds from the granted tree Uri.
            openPlaylist(folder);
        } else {
            // Codes other than 46 and 47, and results that fail the checks above, go to the
            // default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Показывает или скрывает переключатель меню фильтрации
     */
    protected void setSearchToggleVisible(boolean visible) {
        //noinspection ConstantConditions
        if (toolbar == null) {
            Timber.e("Нельзя отобразить переключатель меню поиска, т.к. не инициализирован сам тулбар!");
            return;
        }

        Menu menu = toolbar.getMenu();
        MenuItem item = menu.findItem(R.id.actionToggleSearchMenu);
        // This is the only toolbar helper that checks findItem for null, so a menu without the
        // toggle item still reaches the filter logic below.
        if (item != null) {
            item.setVisible(visible);
        }

        if (isTablet) {
            // On tablets the filter is a fixed view, so it is simply shown or removed from the
            // layout.
            filterView.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            // On phones the filter lives in the end drawer; locking it closed stops swiping it
            // open on lists without a filter.
            drawerLayout.setDrawerLockMode(visible ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    Gravity.END);
        }
    }

    /**
     * Колбек, который обязан быть переопределен в дочерних Activity
     *
     * @param message  Ид сообщения
     * @param duration Длительность показа
     */
    protected abstract void showMessage(int message, int duration);

    /**
     * Производит установку видов представления списка в меню
     */
    protected void applyViewMode(ViewMode mode) {
        //noinspection ConstantConditions
        if (toolbar == null) {
            Timber.e("Меню тулбара не инициализировано, т.к. не инициализирован сам тулбар!");
            return;
        }

        // The visible item is the one that switches to the other mode: in GRID mode only
        // actionViewAsList shows, and in LIST mode only actionViewAsGrid shows.
        boolean visible = mode == ViewMode.GRID;
        Menu menu = toolbar.getMenu();
        menu.findItem(R.id.actionViewAsGrid).setVisible(!visible);
        menu.findItem(R.id.actionViewAsList).setVisible(visible);
    }

    /**
     * Производит собственно импорт плейлиста
     *
     * @param playlistUri Путь к плейлисту в формате Uri
     */
    protected abstract void importPlaylist(Uri playlistUri);

    /**
     * Производит открытие диалогового окна для выбора папки для сохранения
     * плейлиста
     */
    private void chooseExportFolder() {
        RadioApp application = RadioApp.getInstance();

        // Below Lollipop there is no tree picker, so export goes straight to whatever
        // getDocumentFolder returns for a null Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Asks the system for a folder tree; the result comes back to onActivityResult with
            // code 47.
            final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            Boolean handled = SdkUtils.resolveAndRun(intent, getPackageManager(),
                new Function1<Intent, Boolean>() {
                    @Override
                    public Boolean invoke(Intent i) {
                        startActivityForResult(i, 47);
                        return true;
                    }
                });

            // A null or false result is taken as not handled, and the export falls back to the
            // same null-Uri folder used below Lollipop.
            if (handled == null || !handled)
                openPlaylist(application.getDocumentFolder((Uri) null));
        } else {
            openPlaylist(application.getDocumentFolder((Uri) null));
        }

    }

    /**
     * Производит экспорт плейлиста в указанную папку
     *
     * @param folder Папка для сохранения плейлиста
     */
    protected abstract void openPlaylist(DocumentFile folder);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle has to reload its drawable and sizes after a configuration change.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home/hamburger click first, and only other items reach the
        // default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Created when the instance is built, so it is already set when setContentView attaches it to
     * the toolbar.
     */
    private Toolbar.OnMenuItemClickListener toolbarMenuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.actionViewAsGrid:
                    // Saves the mode, swaps the toolbar items, then tells the current content
                    // fragment to redraw.
                    RadioApp.getInstance().setViewMode(ViewMode.GRID);
                    applyViewMode(ViewMode.GRID);
                    try {
                        BaseFragment fragment = (BaseFragment) MainDrawerActivity.this.getSupportFragmentManager()
                                .findFragmentById(R.id.content);
                        //noinspection ConstantConditions
                        if (fragment != null) {
                            fragment.setViewMode(ViewMode.GRID);
                        }
                    } catch (Exception error) {
                        Timber.e(error, "Фрагменты с контентом " +
                                "должны наследоваться от SwitchableAppearanceFragment!");
                        throw new RuntimeException();
                    }
                    return true;
                case R.id.actionViewAsList:
                    // Same steps as the grid case, with LIST as the mode.
                    RadioApp.getInstance().setViewMode(ViewMode.LIST);
                    applyViewMode(ViewMode.LIST);
                    try {
                        BaseFragment fragment = (BaseFragment) MainDrawerActivity.this.getSupportFragmentManager()
                                .findFragmentById(R.id.content);
                        //noinspection ConstantConditions
                        if (fragment != null) {
                            fragment.setViewMode(ViewMode.LIST);
                        }
                    } catch (Exception error) {
                        Timber.e(error, "Фрагменты с контентом " +
                                "должны наследоваться от SwitchableAppearanceFragment!");
                        throw new RuntimeException();
                    }
                    return true;
                case R.id.actionAddMyRadio:
                    Intent intent = OwnStationActivity.createIntent(MainDrawerActivity.this, null);
                    MainDrawerActivity.this.startActivity(intent);
                    return true;
                case R.id.actionToggleSearchMenu:
                    // The same item opens the filter drawer or closes it if it is already open.
                    boolean visible = drawerLayout.isDrawerOpen(Gravity.END);
                    if (visible) {
                        drawerLayout.closeDrawer(Gravity.END);
                    } else {
                        drawerLayout.openDrawer(Gravity.END);
                    }
                    return true;
                case R.id.actionImportPlaylist:
                    // Import is offered only to a signed-in user; otherwise an information dialog
                    // is shown and nothing is picked.
                    if (AuthRepository.getCurrentUser() == null) {
                        new MaterialDialogFragment.Builder(MainDrawerActivity.this)
                                .message(R.string.info_alert_message_import_playlist)
                                .positiveText(R.string.info_alert_positive)
                                .show();
                    } else {
                        final Intent intentImport = new Intent(Intent.ACTION_GET_CONTENT);
                        // The wildcard MIME type leaves the picker open to any file, so the format
                        // is left to importPlaylist.
                        intentImport.setType("*/*");

                        Boolean handled = SdkUtils.resolveAndRun(intentImport, getPackageManager(), new ImportPlaylistCallback(MainDrawerActivity.this));
                        if (handled == null || !handled) {
                            // Reached when resolveAndRun returns null or false, so the user gets a
                            // message instead of no response.
                            showMessage(R.string.playlist_import_error_intent_unsafe, Toast.LENGTH_SHORT);
                        }
                    }
                    return true;
                case R.id.actionExportPlaylist:
                    // Export has the same sign-in requirement as import.
                    if (AuthRepository.getCurrentUser() == null) {
                        new MaterialDialogFragment.Builder(MainDrawerActivity.this)
                                .message(R.string.info_alert_message_export_playlist)
                                .positiveText(R.string.info_alert_positive)
                                .show();
                    } else {
                        // Получаем общее число станций
                        Realm realm = Realm.getDefaultInstance();
                        RealmQuery<OwnStationRealm> query = realm
                                .where(OwnStationRealm.class);
                        // Only stations whose id is below zero are counted; if there are none, a
                        // dialog explains that there is nothing to export.
                        query.lessThan("id", 0);

                        long count = query.count();
                        if (count > 0) {
                            // Если доступ на запись уже есть, просто продолжаем работу
                            if (PermissionHelper.hasPermission(MainDrawerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                chooseExportFolder();
                            } else {
                                // Запрашиваем доступ
                                ActivityCompat.requestPermissions(MainDrawerActivity.this, new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        48
                                );
                            }
                        } else {
                            MaterialDialogFragment.Builder dialog = new MaterialDialogFragment.Builder(MainDrawerActivity.this);
                            dialog.message(R.string.info_alert_message_export_playlist_no_stations);
                            dialog.positiveText(R.string.info_alert_positive);
                            dialog.show();
                        }
                        // The count is read into a plain long before this, so closing the Realm
                        // here is done on both branches once the query is no longer needed.
                        realm.close();
                    }
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 48 is handled here; if access is denied nothing happens and export is not
        // retried.
        if (requestCode == 48) {
            // Если доступ на запись был предоставлен
            if (PermissionHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    permissions, grantResults)) {
                chooseExportFolder();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Колбек для меню
     */
    private class SideDrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            drawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            drawerToggle.onDrawerClosed(drawerView);
            // Only closing the menu drawer triggers the switch, so closing the end-side filter
            // drawer leaves the content as it is.
            if (drawerView.getId() == R.id.menuFragment && shouldRefreshOnClose) {
                RadioApp application = RadioApp.getInstance();
                switch (application.getRadioListType()) {
                    case ALL_RADIO:
                        showAllRadio();
                        // The flag is cleared only for the three known list types; any other value
                        // leaves it set until the next close.
                        shouldRefreshOnClose = false;
                        break;
                    case FAVORITES:
                        showFavorites();
                        shouldRefreshOnClose = false;
                        break;
                    case MY_RADIO:
                        showMyRadio();
                        shouldRefreshOnClose = false;
                        break;
                }
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            drawerToggle.onDrawerOpened(drawerView);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    }
}
