package ru.fenvalin.yoradio.ui;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import com.google.android.material.navigation.NavigationView;
import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import kotlin.jvm.functions.Function1;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.bookmarks.BookmarksActivity;
import ru.fenvalin.yoradio.db.MyRadioRepository;
import ru.fenvalin.yoradio.manager.auth.AuthManager;
import ru.fenvalin.yoradio.sleeptimer.SleepActivity;
import ru.fenvalin.yoradio.ui.activity.AboutActivity;
import ru.fenvalin.yoradio.ui.activity.OwnStationActivity;
import ru.fenvalin.yoradio.ui.alarm.AlarmActivity;
import ru.fenvalin.yoradio.ui.fragment.AllRadioFragment;
import ru.fenvalin.yoradio.ui.fragment.FavoriteRadioFragment;
import ru.fenvalin.yoradio.ui.fragment.MenuFragment;
import ru.fenvalin.yoradio.ui.fragment.MenuNavigationItem;
import ru.fenvalin.yoradio.ui.fragment.MyRadioFragment;
import ru.fenvalin.yoradio.ui.fragment.SwitchableAppearanceFragment;
import ru.fenvalin.yoradio.ui.records.RecordsActivity;
import ru.fenvalin.yoradio.util.Extensions;
import ru.fenvalin.yoradio.util.PermissionUtil;
import ru.fenvalin.yoradio.widget.MaterialDialogFragment;

import timber.log.Timber;

/**
 * Базовый класс радио-активити, в котором реализована общая логика.
 */
public abstract class RadioBaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    /** Код запроса выбора файла для импорта плейлиста. */
    private static final int REQUEST_CODE_IMPORT_PLAYLIST = 46;
    /** Код запроса на разрешение открытия дерева документов для экспорта плейлиста. */
    private static final int REQUEST_CODE_EXPORT_PLAYLIST = 47;
    /** Код запроса разрешения на работу с внешней памятью для экспорта плейлиста. */
    private static final int REQUEST_CODE_PERMISSION_EXPORT_PLAYLIST = 48;

    /** Признак отложенного переключения контента до закрытия меню. */
    private boolean deferredNavigation;
    /** Контейнер для контента и меню. */
    private DrawerLayout drawerLayout;
    /** Слушатель событий меню и управления им. */
    private ActionBarDrawerToggle drawerToggle;
    /** Панель инструментов. */
    private Toolbar toolbar;
    /** Признак планшета. */
    private boolean isTablet;
    /** Фрагмент фильтра. На планшетах скрывается/показывается вместо меню поиска. */
    private View filterFragment;

    /** Слушатель событий меню действий тулбара. */
    private Toolbar.OnMenuItemClickListener actionMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Each handled action returns true so the toolbar stops dispatching it; unknown ids
            // return false.
            switch (item.getItemId()) {
                case R.id.actionAddMyRadio: {
                    Intent intent = OwnStationActivity.newInstance(RadioBaseActivity.this, null);
                    startActivity(intent);
                    return true; // Отмечаем, что нажатие обработано
                }
                case R.id.actionImportPlaylist: {
                    startImportPlayList();
                    return true; // Отмечаем, что нажатие обработано
                }
                case R.id.actionExportPlaylist: {
                    startExportPlayList();
                    return true; // Отмечаем, что нажатие обработано
                }
                case R.id.actionToggleSearchMenu: {
                    // Пользователь хочет переключить меню поиска
                    if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                        drawerLayout.closeDrawer(GravityCompat.END);
                    } else {
                        // The search drawer sits on the END side; on phones it is locked closed
                        // while search is disabled.
                        drawerLayout.openDrawer(GravityCompat.END);
                    }
                    return true; // Отмечаем, что нажатие обработано
                }
                case R.id.actionViewAsGrid: {
                    // Пользователь хочет переключить отображение контента в режим сетки
                    setContentAppearance(Appearance.GRID);
                    return true; // Отмечаем, что нажатие обработано
                }
                case R.id.actionViewAsList: {
                    // Пользователь хочет переключить отображение контента в режим списка
                    setContentAppearance(Appearance.LIST);
                    return true; // Отмечаем, что нажатие обработано
                }
            }
            return false; // Событие меню не было обработано
        }
    };

    // ########################### Переопределяемые методы ###########################

    @Override
    public void setContentView(int layoutResID) {
        // Subclasses must call this before onPostCreate. It assigns drawerLayout, drawerToggle,
        // toolbar and isTablet, and onPostCreate and the content switches use them without null
        // checks.
        super.setContentView(layoutResID);
        // isTablet is read here because enableSearchMenu, called from every content switch,
        // branches on it. On tablets it then expects filterFragment to exist in the layout.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Инициируем тулбар
        initToolbar();
        // Мониторим события навигации и перенаправляем их слушателю
        drawerLayout = findViewById(R.id.drawer);
        drawerLayout.setDrawerTitle(Gravity.START, getString(R.string.menu_drawer_title));
        // DrawerLayout gets this listener rather than the toggle itself. The listener forwards
        // every event to drawerToggle and also runs the deferred content switch in onDrawerClosed.
        drawerLayout.addDrawerListener(new MenuDrawerListener());
        // Связываем переключатель с drawer'ом
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.menu_open, R.string.menu_close);
        // Фрагмент с фильтрами, который на планшетах показывается вместо бокового меню
        filterFragment = findViewById(R.id.filterFragment);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Синхронизируем состояние переключателя между Drawer и иконкой на тулбаре
        drawerToggle.syncState();
        // Подгружаем контент в соответствии с тем, какой пункт меню был выбран
        MenuNavigationItem navigationItem = RadioApp.getInstance().getMenuActiveItem();
        // Any item other than the three content lists falls back to the list of all stations.
        switch (navigationItem) {
            case ALL_RADIO:     showAllRadio();
                break;
            case FAVORITES:     showFavoriteRadio();
                break;
            case MY_RADIO:      showMyRadio();
                break;
            default:            showAllRadio();
                break;
        }
        // Выделяем в меню пункт, соответствующий загруженному в контент
        MenuFragment menuFragment = (MenuFragment) getFragmentManager().findFragmentById(R.id.menuFragment);
        // If the layout has no menuFragment, only the content is loaded and no item is
        // highlighted.
        if (menuFragment != null) {
            menuFragment.checkItem(navigationItem);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toolbar drawer icon is updated for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with data for the playlist request codes are handled here.
        // Anything else, including a cancelled picker, goes to super so fragments still receive
        // their own results.
        if (requestCode == REQUEST_CODE_IMPORT_PLAYLIST && resultCode == RESULT_OK && data != null) {
            // Сообщаем аналитике о начале импорта плейлиста
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "import_playlist");
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            // Импортируем плейлист
            importPlayListFromFile(data.getData());
        } else if (requestCode == REQUEST_CODE_EXPORT_PLAYLIST && resultCode == RESULT_OK && data != null
                // Действительно только с версии 21
                && Build.VERSION.SDK_INT >= 21) {
            // Сообщаем аналитике о начале экспорта плейлиста
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "export_playlist");
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            // The tree picker is only launched on API 21 and above (see searchDirExportPlayList),
            // so the version check matches the only path that produces this result.
            Uri uri = data.getData();
            int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            // Persisting the grant keeps read and write access to the chosen folder beyond this
            // single result. The flags must not exceed those the picker granted.
            getContentResolver().takePersistableUriPermission(uri, flags);
            exportPlayListToFile(RadioApp.getInstance().getExportPlayListDir(uri));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION_EXPORT_PLAYLIST) {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // If the permission is denied, nothing is shown and the export stops; the user has to
            // pick the action again.
            if (PermissionUtil.verifyPermission(permission, permissions, grantResults)) {
                // Ищем папку для выгрузки плейлиста
                searchDirExportPlayList();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the navigation drawer first, then the search drawer, and leaves the activity
        // only when both are closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Сначала даём обработать событие переключателю drawer'a, иначе обрабатываем его стандартно
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /** Инициализация панели действий и установка поведения переключения контента. */
    protected void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Инициализируем actions
            toolbar.inflateMenu(R.menu.radio_actions);
            toolbar.setOnMenuItemClickListener(actionMenuItemClickListener);
            // Устанавливаем правильный режим отображения контента, соответствующий сохраненному значению
            RadioApp app = RadioApp.getInstance();
            Appearance appearance = app.getPreferredAppearance();
            switchAppearanceMenuItems(appearance);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        RadioApp app = RadioApp.getInstance();
        // Всплывающая навигационная панель собирается обратно
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            // Выбор списка всех радио-станций
            case R.id.allRadio: {
                app.setMenuActiveItem(MenuNavigationItem.ALL_RADIO);
                item.setChecked(true);
                // Фрагмент сменится, когда слушатель обработает событие закрытия drawer'a,
                // чтобы не прерывать анимацию схлопывания меню.
                deferredNavigation = true;
                return true;
            }

            // Выбор избранных радио-станций
            case R.id.favoriteRadio: {
                app.setMenuActiveItem(MenuNavigationItem.FAVORITES);
                item.setChecked(true);
                // Фрагмент сменится, когда слушатель обработает событие закрытия drawer'a,
                // чтобы не прерывать анимацию схлопывания меню.
                deferredNavigation = true;
                return true;
            }

            // Выбор пользовательских радио-станций
            case R.id.myRadio: {
                app.setMenuActiveItem(MenuNavigationItem.MY_RADIO);
                item.setChecked(true);
                // Фрагмент сменится, когда слушатель обработает событие закрытия drawer'a,
                // чтобы не прерывать анимацию схлопывания меню.
                deferredNavigation = true;
                return true;
            }

            // Переход к активити отображения списка звукозаписей
            case R.id.records: {
                Intent intent = new Intent(this, RecordsActivity.class);
                startActivity(intent);
                return true;
            }

            // Переход к активити отображения списка закладок
            case R.id.bookmarks: {
                Intent intent = new Intent(this, BookmarksActivity.class);
                startActivity(intent);
                return true;
            }

            // Переход к активити управления будильниками
            case R.id.alarm: {
                Intent intent = new Intent(this, AlarmActivity.class);
                startActivity(intent);
                return true;
            }

            // Переход к активити с настройками
            case R.id.settings: {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                // Clearing the flag drops any pending content switch, so the list is not reloaded
                // when the drawer finishes closing.
                deferredNavigation = false;
                return true;
            }

            // Переход к активити о таймере сна
            case R.id.sleepTimer: {
                Intent intent = new Intent(this, SleepActivity.class);
                startActivity(intent);
                deferredNavigation = false;
                return true;
            }

            // Переход к активити о приложении
            case R.id.about: {
                Intent intent = AboutActivity.newInstance(this);
                startActivity(intent);
                deferredNavigation = false;
                return true;
            }

        }

        // Unknown ids return false, so the navigation view leaves the item unchecked.
        return false;
    }

    /** Отображает список всех радио-станций. */
    private void showAllRadio() {
        // Only the all-stations list enables search and uses a fade transition; the other lists
        // disable search.
        toolbar.setTitle(R.string.menu_all_radio);
        hideAddMyRadioMenu();
        hideFavoriteMenu();
        showAppearanceMenu();
        enableSearchMenu(true);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content, new AllRadioFragment())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }


    /** Делает активным пункт всех радио-станций и отображает их список. */
    protected void showAllRadioForcibly() {
        RadioApp app = RadioApp.getInstance();
        // The stored item is written only when it differs, but the fragment is replaced every
        // time, even if all stations are already shown.
        if (!MenuNavigationItem.ALL_RADIO.equals(app.getMenuActiveItem())) {
            app.setMenuActiveItem(MenuNavigationItem.ALL_RADIO);
        }
        showAllRadio();
    }

    /** Отображает список избранных радио-станций. */
    private void showFavoriteRadio() {
        toolbar.setTitle(R.string.menu_favorites);
        hideAddMyRadioMenu();
        showAppearanceMenu();
        showFavoriteMenu();
        enableSearchMenu(false);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content, new FavoriteRadioFragment())
                .commit();
    }

    /** Отображает список пользовательских радио-станций. */
    protected void showMyRadio() {
        toolbar.setTitle(R.string.menu_my_radio);
        showAddMyRadioMenu();
        // The My radio list shows add, import and export actions in place of the grid/list toggle.
        hideAppearanceMenu();
        hideFavoriteMenu();
        enableSearchMenu(false);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content, new MyRadioFragment())
                .commit();
    }

    /**
     * Включает меню поиска или выключает его. На планшетах также скрывает/показывает
     * filterFragment, на остальных устройствах блокирует/разблокирует боковое меню поиска.
     *
     * @param enable Значение false скроет меню, а true покажет его.
     */
    protected void enableSearchMenu(boolean enable) {
        if (toolbar != null) {
            MenuItem item = toolbar.getMenu().findItem(R.id.actionToggleSearchMenu);
            if (item != null) {
                item.setVisible(enable);
            }
            if (isTablet) {
                // Requires the tablet layout to contain filterFragment, looked up in
                // setContentView.
                filterFragment.setVisibility(enable ? View.VISIBLE : View.GONE);
            } else {
                // On phones a disabled search drawer is locked closed, so an edge swipe cannot
                // open it either.
                int lockMode = enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
                drawerLayout.setDrawerLockMode(lockMode, GravityCompat.END);
            }
        } else {
            Timber.w("Нельзя отобразить переключатель меню поиска, т.к. не инициализирован сам тулбар!");
        }

    }

    /** Отображает меню для смены отображения контента. */
    protected void showAppearanceMenu() {
        if (toolbar != null) {
            RadioApp app = RadioApp.getInstance();
            Appearance appearance = app.getPreferredAppearance();
            switchAppearanceMenuItems(appearance);
        } else {
            Timber.w("Нельзя отобразить меню выбора представления, т.к. не инициализирован сам тулбар!");
        }
    }

    /** Скрывает меню для смены отображения контента. */
    protected void hideAppearanceMenu() {
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            // findItem results are used without null checks, so R.menu.radio_actions must define
            // both appearance items.
            menu.findItem(R.id.actionViewAsGrid).setVisible(false);
            menu.findItem(R.id.actionViewAsList).setVisible(false);
        } else {
            Timber.w("Нельзя скрыть меню выбора представления, т.к. не инициализирован сам тулбар!");
        }
    }

    /** Отображает действия, связанные с меню my radio. */
    protected void showAddMyRadioMenu() {
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            // R.menu.radio_actions must define all three actions, since each findItem result is
            // used directly.
            menu.findItem(R.id.actionAddMyRadio).setVisible(true);
            menu.findItem(R.id.actionImportPlaylist).setVisible(true);
            menu.findItem(R.id.actionExportPlaylist).setVisible(true);
        } else {
            Timber.w("Нельзя скрыть меню создания пользовательской станции, т.к. не инициализирован сам тулбар!");
        }
    }

    /** Скрывает действия, связанные с меню my radio. */
    protected void hideAddMyRadioMenu() {
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            menu.findItem(R.id.actionAddMyRadio).setVisible(false);
            menu.findItem(R.id.actionImportPlaylist).setVisible(false);
            menu.findItem(R.id.actionExportPlaylist).setVisible(false);
        } else {
            Timber.w("Нельзя скрыть меню создания пользовательской станции, т.к. не инициализирован сам тулбар!");
        }
    }

    /** Отображает действия, связанные с меню favorites. */
    protected void showFavoriteMenu() {
        if (toolbar != null) {
            // Ничего не показываем
            toolbar.getMenu();
        } else {
            Timber.w("Нельзя скрыть меню создания пользовательской станции, т.к. не инициализирован сам тулбар!");
        }
    }

    /** Скрывает действия, связанные с меню favorites. */
    protected void hideFavoriteMenu() {
        if (toolbar != null) {
            // Ничего не скрываем
            toolbar.getMenu();
        } else {
            Timber.w("Нельзя скрыть меню создания пользовательской станции, т.к. не инициализирован сам тулбар!");
        }
    }

    /**
     * Переключает режим отображения списка с радио-станциями. Возможны 2 варианта:
     * обычный список или сетка, зависящий от значения аргумента.
     * Также переключает пункты меню.
     *
     * @param appearance Задает режим отображения контента.
     */
    private void setContentAppearance(Appearance appearance) {
        RadioApp app = RadioApp.getInstance();
        // Сохраняем режим отображения
        app.setPreferredAppearance(appearance);
        // Также переключаем пункты меню тулбара
        switchAppearanceMenuItems(appearance);
        try {
            // Переключаем режим отображения
            SwitchableAppearanceFragment switchableAppearanceFragment =
                    (SwitchableAppearanceFragment) getFragmentManager().findFragmentById(R.id.content);
            if (switchableAppearanceFragment != null) {
                switchableAppearanceFragment.switchAppearance(appearance);
            }
        } catch (Exception e) {
            Timber.e("Фрагменты с контентом должны наследоваться от SwitchableAppearanceFragment!", e);
            throw new RuntimeException();
        }
    }

    /**
     * Переключает видимость пунктов меню выбора представления: показывается пункт
     * для перехода в другой режим, пункт текущего режима скрывается.
     *
     * @param appearance Текущий режим отображения контента.
     */
    protected void switchAppearanceMenuItems(Appearance appearance) {
        if (toolbar != null) {
            // Example: GRID hides "view as grid" and shows "view as list", and LIST does the
            // opposite. Exactly one of the two items stays visible.
            boolean isGrid = appearance == Appearance.GRID;
            Menu menu = toolbar.getMenu();
            menu.findItem(R.id.actionViewAsGrid).setVisible(!isGrid);
            menu.findItem(R.id.actionViewAsList).setVisible(isGrid);
        } else {
            Timber.w("Меню тулбара не инициализировано, т.к. не инициализирован сам тулбар!");
        }
    }

    /** Открывает выбор файла для импорта плейлиста. */
    private void startImportPlayList() {
        // Первоначально проверяем на наличие авторизации
        if (AuthManager.getUser() != null) {
            // Пользователь авторизован
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any MIME type is accepted; checking the file format is left to
            // importPlayListFromFile.
            intent.setType("*/*");
            Boolean isSafe = Extensions.safe(intent, getPackageManager(), new Function1<Intent, Boolean>() {
                @Override
                public Boolean invoke(Intent intent) {
                    startActivityForResult(intent, REQUEST_CODE_IMPORT_PLAYLIST);
                    return true;
                }
            });
            // A null result counts as failure just like false, so the error shows whenever the
            // picker could not be started.
            if (isSafe == null || !isSafe) {
                // Intent не удалось безопасно выполнить, отображаем ошибку
                showSnackbar(R.string.playlist_import_error_intent_unsafe, Toast.LENGTH_SHORT);
            }
        } else {
            // Пользователю надо авторизоваться, чтобы получить доступ к импорту
            new MaterialDialogFragment.Builder(this)
                    .message(R.string.info_alert_message_import_playlist)
                    .positiveText(R.string.info_alert_positive).show();
        }
    }

    /** Запускает экспорт плейлиста. */
    private void startExportPlayList() {
        if (AuthManager.getUser() != null) {
            // The Realm instance is only needed for the count and is closed below on both
            // branches.
            Realm realm = Realm.getDefaultInstance();
            // Первоначально, если у нас нет созданных станций, то сказать об этом
            if (MyRadioRepository.getCount(realm) > 0) {
                // Write access is checked before a folder is chosen. If it has to be requested,
                // onRequestPermissionsResult continues at searchDirExportPlayList once it is
                // granted.
                if (PermissionUtil.isCheckPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    searchDirExportPlayList();
                } else {
                    // Нет разрешения, запросим его
                    PermissionUtil.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            REQUEST_CODE_PERMISSION_EXPORT_PLAYLIST);
                }
            } else {
                new MaterialDialogFragment.Builder(this)
                        .message(R.string.info_alert_message_export_playlist_no_stations)
                        .positiveText(R.string.info_alert_positive).show();
            }

            realm.close();
        } else {
            // Пользователь не авторизован, нужно объяснить, что можно сделать для этого
            new MaterialDialogFragment.Builder(this)
                    .message(R.string.info_alert_message_export_playlist)
                    .positiveText(R.string.info_alert_positive).show();
        }
    }

    /** Ищет папку для сохранения экспортированного плейлиста. */
    private void searchDirExportPlayList() {
        RadioApp app = RadioApp.getInstance();
        // Начиная с Lollipop папку можно выбрать через ACTION_OPEN_DOCUMENT_TREE,
        // иначе используется папка по умолчанию.
        if (Build.VERSION.SDK_INT >= 21) {
            // Для Lollipop и выше
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            Boolean isSafe = Extensions.safe(intent, getPackageManager(), new Function1<Intent, Boolean>() {
                @Override
                public Boolean invoke(Intent intent) {
                    startActivityForResult(intent, REQUEST_CODE_EXPORT_PLAYLIST);
                    return true;
                }
            });
            // If no app can open a folder tree, the export goes to the default folder instead of
            // failing.
            if (isSafe == null || !isSafe) {
                exportPlayListToFile(app.getExportPlayListDir(null));
            }
        } else {
            // Ниже Lollipop
            exportPlayListToFile(app.getExportPlayListDir(null));
        }
    }

    /**
     * Экспортирует плейлист в указанную папку.
     *
     * @param dirDocument Папка для экспорта списка радио-станций.
     */
    protected abstract void exportPlayListToFile(@NonNull DocumentFile dirDocument);

    /**
     * Импортирует плейлист из указанного файла.
     *
     * @param uri Полный URI файла для импорта.
     */
    protected abstract void importPlayListFromFile(@NonNull Uri uri);

    /**
     * Отображает внизу страницы сообщение с указанным ресурсом и продолжительностью.
     *
     * @param idRes    Идентификатор ресурса для отображения.
     * @param duration Продолжительность показа сообщения.
     */
    protected abstract void showSnackbar(@StringRes int idRes, int duration);

    // ########################### Классы слушателей событий drawer'a ###########################

    /** Класс, обрабатывающий события всплывающего меню. */
    private class MenuDrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Each event is forwarded so the toolbar icon keeps animating with the drawer.
            drawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            drawerToggle.onDrawerOpened(drawerView);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // Forwarded first so the toolbar icon reaches its closed state before the content
            // changes.
            drawerToggle.onDrawerClosed(drawerView);
            // Переключаем контент, если до этого был выбран пункт меню навигации
            if (drawerView.getId() == R.id.menuFragment && deferredNavigation) {
                // Only the navigation drawer triggers the switch; closing the search drawer leaves
                // the content alone. The flag is cleared only when one of the three lists was
                // actually shown.
                MenuNavigationItem navigationItem = RadioApp.getInstance().getMenuActiveItem();
                switch (navigationItem) {
                    case ALL_RADIO:
                        showAllRadio();
                        deferredNavigation = false;
                        break;
                    case FAVORITES:
                        showFavoriteRadio();
                        deferredNavigation = false;
                        break;
                    case MY_RADIO:
                        showMyRadio();
                        deferredNavigation = false;
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            drawerToggle.onDrawerStateChanged(newState);
        }
    }

}
