/*
 * Sets up the app process once at start and then serves as a shared hub that screens and services
 * reach through the static instance. onCreate runs its steps in a fixed order: preference
 * defaults, analytics, the database, event bus registration, preference caching, the Google Play
 * services check, country and locale lookup, ads, billing and social login. Most getters and
 * setters pass straight through to AppPreferences, while a few flags are cached in fields and
 * refreshed by a preference listener. Results of background work (the play services check,
 * billing, complaints, file deletion, cache clearing, sync) go out as EventBus events, some of
 * them sticky, and Realm data is copied to Firebase through change listeners.
 */
package ru.fenvalin.yoradio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.ad.AdManager;
import ru.fenvalin.yoradio.alarm.Alarm;
import ru.fenvalin.yoradio.alarm.TimerFormatter;
import ru.fenvalin.yoradio.appwidgets.FavoritesWidgetProvider;
import ru.fenvalin.yoradio.async.ClearGlideCacheAsync;
import ru.fenvalin.yoradio.async.DeleteFilesAsync;
import ru.fenvalin.yoradio.bookmarks.Bookmark;
import ru.fenvalin.yoradio.bookmarks.BookmarkRepository;
import ru.fenvalin.yoradio.data.FirebaseHelper;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.model.Favorite;
import ru.fenvalin.yoradio.data.model.Genre;
import ru.fenvalin.yoradio.data.model.OwnStation;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.data.model.Profile;
import ru.fenvalin.yoradio.data.model.Station;
import ru.fenvalin.yoradio.events.BoolHolder;
import ru.fenvalin.yoradio.events.ComplaintSentEvent;
import ru.fenvalin.yoradio.events.ConnectionState;
import ru.fenvalin.yoradio.events.PlayServicesCheckedEvent;
import ru.fenvalin.yoradio.events.PlayServicesIssueEvent;
import ru.fenvalin.yoradio.events.Sentinel;
import ru.fenvalin.yoradio.events.StationsEvent;
import ru.fenvalin.yoradio.events.StreamQualityChangedEvent;
import ru.fenvalin.yoradio.events.SyncTracker;
import ru.fenvalin.yoradio.events.TimestampEvent;
import ru.fenvalin.yoradio.player.ControllerReadyListener;
import ru.fenvalin.yoradio.player.PlayerService;
import ru.fenvalin.yoradio.api.ApiClient;
import ru.fenvalin.yoradio.billing.BillingManager;
import ru.fenvalin.yoradio.billing.ProductSku;
import ru.fenvalin.yoradio.auth.social.SocialLogin;
import ru.fenvalin.yoradio.auth.Priority;
import ru.fenvalin.yoradio.ui.ViewMode;
import ru.fenvalin.yoradio.ui.fragment.RadioListType;
import ru.fenvalin.yoradio.util.UriPathUtils;
import ru.fenvalin.yoradio.util.logging.CrashlyticsTree;
import timber.log.Timber;

/**
 * Application subclass; adManager, prefs and locale stay null until onCreate has run, and
 * mediaBrowser until the first connectMediaBrowser call.
 */
public class RadioApp extends MultiDexApplication {

    /**
     * Set in the constructor rather than in onCreate, so getInstance returns this object as soon
     * as the process has built it, even before onCreate finishes.
     */
    private static RadioApp instance;

    private AdManager adManager;
    private AppPreferences prefs;
    private Locale locale;
    private FirebaseHelper firebaseHelper;
    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;

    /**
     * Both ids use -1 for "not found"; loadLocaleAndCountry writes both of them, and
     * setSelectedCountryId replaces the country id.
     */
    private long localeStationId = -1;
    private long selectedCountryId = -1;

    /**
     * The user's profile once loaded from the cloud, kept for the running session only.
     */
    private Profile profile;

    /**
     * Cached copies of preference values. stopWhenNoisy and keepScreenOn are refreshed by
     * prefsListener, while autoplayOnStart changes only through loadAutoplayOnStart,
     * clearAutoplayOnStart and startAutoplay.
     */
    private boolean stopWhenNoisy;
    private boolean keepScreenOn;
    private boolean autoplayOnStart;

    /**
     * Holds the observers created by sendComplaint.
     */
    private final CompositeDisposable disposables;

    /**
     * prefsListener is a field initializer, so it already exists when this body runs and when
     * initPreferences later hands it to AppPreferences.
     */
    public RadioApp() {
        instance = this;
        firebaseHelper = FirebaseHelper.getInstance();
        disposables = new CompositeDisposable();
    }

    @Override
    public final void onCreate() {
        MultiDex.install(this);
        super.onCreate();
        Timber.plant(new CrashlyticsTree());

        // Подключение настроек по умолчанию
        PreferenceManager.setDefaultValues(this, R.xml.settings_common, false);
        PreferenceManager.setDefaultValues(this, R.xml.settings_player, false);

        initYandexMetrica();

        // Включение VectorDrawable для старых версий Android
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Инициализация базы данных
        RadioRepository.init(getBaseContext());

        // Registers the @Subscribe methods below, so from here on sync status and favorites events
        // reach this object.
        EventBus.getDefault().register(this);

        // Must run before checkPlayServices and loadLocaleAndCountry, which read prefs through
        // isNoMoreGmsCheck, isCachedFlag and getUserCountry; with prefs still null those calls
        // would throw.
        initPreferences();

        checkPlayServices();

        // The lookups query the database opened by RadioRepository.init above.
        loadLocaleAndCountry();

        // Инициализация рекламы
        adManager = new AdManager();

        initBilling();

        // Инициализация соц. входа
        SocialLogin.initialize(this);
    }

    /**
     * Activates the analytics SDK with the key from resources and every listed collection option
     * turned off.
     */
    private void initYandexMetrica() {
        YandexMetricaConfig configBuilder = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_metrica_key))
                .withCrashReporting(false)
                .withLocationTracking(false)
                .withNativeCrashReporting(false)
                .withInstalledAppCollecting(false)
                .withStatisticsSending(false)
                .build();
        YandexMetrica.activate(getApplicationContext(), configBuilder);
    }

    @SuppressLint("CheckResult")
    private void initBilling() {
        // The subscription is never disposed (hence the CheckResult suppression), so it lasts as
        // long as the process. It is made before BillingManager.init, so the handler is in place
        // before billing starts.
        BillingManager.purchaseSubject.subscribe(new Consumer<Purchase>() {
            @Override
            public void accept(Purchase purchase) throws Exception {
                String sku = purchase.getSku();
                // The result of fromSky is checked for null before equals is called on it; any
                // other SKU is only logged.
                ProductSku skuValue = ProductSku.Companion.fromSky(sku);
                if (skuValue != null && skuValue.equals(ProductSku.DISABLE_AD)) {
                    Timber.i("[Billing] Получена покупка отключения рекламы");
                    // handleBillingPurchase compares the SKU string once more against
                    // DISABLE_AD.getSkuId().
                    handleBillingPurchase(purchase);
                } else {
                    Timber.i("[Billing] Получена необработанная покупка: %s", purchase.getSku());
                }
            }
        });
        BillingManager.init(this);
        Timber.i("[Billing] Инициализация");
    }

    /**
     * Opens its own Realm instance and closes it at the end. It is called at start, from
     * refreshLocale and when a sync reports FINISHED_USER_COUNTRY.
     */
    private void loadLocaleAndCountry() {
        Realm realm = Realm.getDefaultInstance();

        // The country comes first from the stored user country, then from the device locale's
        // country in lower case. The id is -1 when neither is found or the found record fails isValid().
        Station country = RadioRepository.findCountryByCode(realm, getUserCountry());
        if (country == null) {
            country = RadioRepository.findCountryByCode(realm, getResources().getConfiguration().locale.getCountry().toLowerCase());
        }
        if (country != null && country.isValid()) {
            selectedCountryId = country.getId();
        } else {
            selectedCountryId = -1;
        }

        // The genre lookup uses the full locale string, e.g. "ru_RU", and falls back to "en_US",
        // the string form of Locale.US.
        Genre genre = RadioRepository.findGenreByLocale(realm, getResources().getConfiguration().locale.toString());
        if (genre == null) {
            genre = RadioRepository.findGenreByLocale(realm, Locale.US.toString());
        }
        if (genre != null && genre.isValid()) {
            localeStationId = genre.getId();
            String lc = genre.getName();
            // The genre name is split into language and country around one separator character.
            // For example, "de_DE" gives language "de" (characters 0 and 1) and country "DE" (from
            // index 3 on). A name shorter than three characters makes substring throw.
            locale = new Locale(lc.substring(0, 2), lc.substring(3));
        } else {
            localeStationId = -1;
            locale = Locale.US;
        }

        // Realm instances belong to the thread that opened them, so close can throw when called on
        // another thread; the exception is logged and the ids computed above are kept.
        try {
            if (!realm.isClosed()) {
                realm.close();
            }
        } catch (Exception e1) {
            Timber.e(e1, "Попытка закрыть в RadioApp.loadLocaleAndCountry экземпляр Realm, открытый в другом потоке");
        }
    }

    private void initPreferences() {
        prefs = new AppPreferences(this, prefsListener);
        // Read once here; after this only prefsListener updates the two cached values.
        stopWhenNoisy = prefs.getStopWhenNoisy();
        keepScreenOn = prefs.getKeepScreenOn();
        loadAutoplayOnStart();
    }

    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (key.equals(getString(R.string.pref_key_stop_when_noisy))) {
                        stopWhenNoisy = prefs.getStopWhenNoisy();
                    } else if (key.equals(getString(R.string.pref_key_keep_screen_on))) {
                        keepScreenOn = prefs.getKeepScreenOn();
                    }
                }
            };

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    /**
     * Unlike the cached flags, this reads prefs on every call.
     */
    public boolean isCachedFlag() {
        return prefs.getCachedFlag();
    }
    public boolean isRatingSuccess() {
        return prefs.getRatingSuccess();
    }
    public boolean isStopWhenNoisy() {
        return stopWhenNoisy;
    }
    /**
     * Kept directly in the default shared preferences rather than through AppPreferences; it reads
     * false until setRecordWarningShown writes a value.
     */
    public boolean isRecordWarningShown() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_key_record_warning_shown), false);
    }
    public void setRecordWarningShown(boolean shown) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(getString(R.string.pref_key_record_warning_shown), shown).apply();
    }
    /**
     * Public, so the autoplay flag can be read again from preferences after clearAutoplayOnStart
     * or startAutoplay has reset it.
     */
    public void loadAutoplayOnStart() {
        autoplayOnStart = prefs.getAutoplayOnStart();
    }
    public long getLastPlayedRadioId() {
        return prefs.getLastPlayedRadioId();
    }
    public int getNetworkBufferLength() {
        // The resource integer is the fallback used when no value is stored; the output buffer
        // below works the same way.
        return prefs.getNetworkBufferLength(getResources().getInteger(R.integer.default_network_buffer_size));
    }
    public int getOutBufferLength() {
        return prefs.getOutBufferLength(getResources().getInteger(R.integer.default_audio_buffer_size));
    }
    public int getPlayerVolume() {
        // 10000 is returned when no volume has been stored.
        return prefs.getPlayerVolume(10000);
    }
    public int getReviewRejects() {
        return prefs.getReviewRejects();
    }
    /**
     * -1 when no country record matched in loadLocaleAndCountry.
     */
    public long getSelectedCountryId() {
        return selectedCountryId;
    }

    public String getUserCountry() {
        return prefs.getUserCountry();
    }
    public boolean isUseVolumeMax() {
        return prefs.getVolumeMaxOnStart();
    }
    /**
     * True only between a setProfile call with a non-null profile and the next setUserId call.
     */
    public boolean isProfileLoaded() {
        return profile != null;
    }
    public void setProfile(Profile profile) {
        this.profile = profile;
    }
    /**
     * A change of user drops the profile loaded for the previous one.
     */
    public void setUserId(String userId) {
        profile = null;
    }

    /**
     * Does nothing when no Firebase user is signed in. Otherwise it registers three listeners on
     * Realm query results: favorites, own stations and bookmarks. Each listener copies the managed
     * results into plain objects and writes them under the signed-in user's id. An empty result
     * writes nothing, and an exception inside one listener is logged without affecting the others.
     */
    public void copyUserDataToFirebase() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            Timber.d("Копируем пользовательские данные из Realm в Firebase");
            final Realm realm = Realm.getDefaultInstance();
            RadioRepository.observeFavorites(realm, new RealmChangeListener<RealmResults<OwnStationRealm>>() {
                @Override
                public void onChange(RealmResults<OwnStationRealm> uRealmFavorites) {
                    // copyFromRealm detaches the records from the Realm, so the list is read as
                    // plain objects.
                    final List<OwnStationRealm> favorites = realm.copyFromRealm((Iterable)uRealmFavorites);
                    Timber.d("Выбраны избранные станции из Realm: %s", favorites.size());
                    final String userId = user.getUid();
                    if (!favorites.isEmpty()) {
                        try {
                            HashMap<String, Object> map = new HashMap<>();
                            // Entries are keyed by the station id as a decimal string, e.g. id 42
                            // becomes "42". Records failing isValid() are skipped.
                            for (OwnStationRealm station : favorites) {
                                if (station.isValid()) {
                                    // Only the sort value goes into the Favorite; the id travels
                                    // as the map key.
                                    Favorite favorite = new Favorite(station.getSort());
                                    map.put(Long.toString(station.getId()), favorite);
                                }
                            }
                            // The whole map is sent in a single call.
                            FirebaseHelper.updateFavorite(userId, map);
                        } catch (Exception e1) {
                            Timber.e(e1, "Копирование избранного Realm -> FireBase");
                        }
                    }
                }
            });

            RadioRepository.observeOwnStations(realm, new RealmChangeListener<RealmResults<OwnStationRealm>>() {
                @Override
                public void onChange(RealmResults<OwnStationRealm> uRealmFavorites) {
                    final List<OwnStationRealm> userStations = realm.copyFromRealm((Iterable)uRealmFavorites);
                    Timber.d("Выбраны пользовательские станции из Realm: %s", userStations.size());
                    final String userId = user.getUid();
                    if (!userStations.isEmpty()) {
                        try {
                            HashMap<String, Object> map = new HashMap<>();
                            for (OwnStationRealm stationRealm : userStations) {
                                if (stationRealm.isValid()) {
                                    // Each entry holds an OwnStation built from the Realm record
                                    // and is keyed like favorites; the map goes out in one
                                    // saveOwnStation call.
                                    OwnStation station = new OwnStation(stationRealm);
                                    map.put(Long.toString(stationRealm.getId()), station);
                                }
                            }
                            FirebaseHelper.saveOwnStation(userId, map);
                        } catch (Exception e1) {
                            Timber.e(e1, "Копирование пользовательских станций Realm -> FireBase");
                        }
                    }
                }
            });

            BookmarkRepository.observeAll(realm, new RealmChangeListener<RealmResults<Bookmark>>() {
                @Override
                public void onChange(RealmResults<Bookmark> bookmarks) {
                    List<Bookmark> data = realm.copyFromRealm((Iterable)bookmarks);
                    Timber.d("Выбраны закладки из Realm: %s", data.size());
                    String userId = user.getUid();
                    if (!data.isEmpty()) {
                        try {
                            // Each bookmark that passes isValid() is added under "bookmarks" and the user
                            // id, unless that URL is stored there already.
                            for (Bookmark bookmark : data) {
                                if (bookmark.isValid()) {
                                    // Bookmarks are sent one at a time by URL; an exception ends
                                    // the loop at the bookmark that raised it.
                                    FirebaseHelper.addBookmark(userId, bookmark.getUrl());
                                }
                            }
                        } catch (Exception e1) {
                            Timber.e(e1, "Миграция Realm -> FireBase");
                        }
                    }
                }
            });

            realm.close();
        }
    }

    /**
     * Null until onCreate has run loadLocaleAndCountry.
     */
    public Locale getLocale() {
        return locale;
    }
    /**
     * Re-runs both lookups, so the selected country id may change as well.
     */
    public Locale refreshLocale() {
        loadLocaleAndCountry();
        return locale;
    }
    public long getLocaleStationId() {
        return localeStationId;
    }
    public RadioListType getRadioListType() {
        return prefs.getMenuItem();
    }
    public Alarm getAlarm() {
        return prefs.getAlarm();
    }
    public int getRatingCount() {
        return prefs.getRatingCount();
    }
    public long getAppIntroVersion() {
        return prefs.getAppIntroVersion();
    }
    public ViewMode getViewMode() {
        return prefs.getLayoutMode();
    }
    public ArrayList<Integer> getEqualizerState() {
        return prefs.getEqualizerState();
    }
    public boolean isEqualizerEnabled() {
        return prefs.getEqualizerEnabled();
    }
    public boolean isNoMoreGmsCheck() {
        return prefs.getNoMoreGmsCheck();
    }
    public String getHashesJson() {
        return prefs.getHashesJson();
    }
    public long getHashesTimestamp() {
        return prefs.getHashesTimestamp();
    }

    /**
     * The in-memory id changes even when no matching station is found. The stored user country
     * changes only for a found record that passes isValid(), so the next loadLocaleAndCountry may
     * restore the previous country.
     */
    public void setSelectedCountryId(long selectedCountryId) {
        this.selectedCountryId = selectedCountryId;

        Realm realm = Realm.getDefaultInstance();
        Station station = RadioRepository.findStationById(realm, selectedCountryId);

        if (station != null && station.isValid()) {
            // The value stored is the station's name, and loadLocaleAndCountry later passes the
            // stored value to findCountryByCode.
            prefs.setUserCountry(station.getName());
        }

        // Same thread-bound close as in loadLocaleAndCountry.
        try {
            if (!realm.isClosed()) {
                realm.close();
            }
        } catch (Exception e1) {
            Timber.e(e1, "Попытка закрыть в RadioApp.setSelectedCountryId экземпляр Realm, открытый в другом потоке");
        }
    }
    /**
     * Adds one to the count that getRatingCount reads and resetRatingCount zeroes. At
     * Integer.MAX_VALUE it stays put instead of wrapping to a negative number: 4 becomes 5, but
     * 2147483647 stays 2147483647.
     */
    public void incrementLaunchCount() {
        int count = prefs.getRatingCount();
        Timber.d("Запуск №%s", count);
        if (count < Integer.MAX_VALUE) {
            prefs.setRatingCount(count + 1);
        }
    }
    /**
     * Only the in-memory flag changes; the stored preference is untouched, so loadAutoplayOnStart
     * can bring it back.
     */
    public void clearAutoplayOnStart() {
        autoplayOnStart = false;
    }
    /**
     * Clearing runs in ClearGlideCacheAsync, and the callback posts a Sentinel when it ends.
     */
    public void clearGlideCache() {
        ClearGlideCacheAsync.ClearGlideCacheCallback callback =
                new ClearGlideCacheAsync.ClearGlideCacheCallback() {
            @Override
            public void onFinished() {
                // Manage space shows the sizes again.
                EventBus.getDefault().post(new Sentinel());
            }
        };
        ClearGlideCacheAsync task = new ClearGlideCacheAsync(this, callback);
        task.execute();
    }

    public void resetRatingCount() {
        prefs.setRatingCount(0);
    }
    /**
     * Starts a full load from Firebase for the signed-in user; when no user is signed in, nothing
     * happens.
     */
    public void syncFavorites() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            firebaseHelper.loadAll(user.getUid());
        }
    }

    public void setNoMoreGmsCheck(boolean noMoreCheck) {
        prefs.setNoMoreGmsCheck(noMoreCheck);
    }
    public void setCachedFlag(boolean cached) {
        prefs.setCachedFlag(cached);
    }
    public void setAppIntroVersion(long version) {
        prefs.setAppIntroVersion(version);
    }

    public void setHashesTimestamp(long timestamp) {
        prefs.setHashesTimestamp(timestamp);
    }
    public void setLastPlayedRadioId(long id) {
        Timber.d("AUTOPLAY save radio id");
        prefs.setLastPlayedRadioId(id);
    }
    public void setPlayerVolume(int volume) {
        prefs.setPlayerVolume(volume);
    }
    /**
     * A refusal (false) also raises the reject count by one, e.g. 2 becomes 3; true only stores
     * the flag.
     */
    public void setRatingSuccess(boolean rating) {
        prefs.setRatingSuccess(rating);
        if (!rating) {
            int rejects = prefs.getReviewRejects();
            prefs.setReviewRejects(rejects + 1);
        }
    }
    public void setHashesJson(String json) {
        prefs.setHashesJson(json);
    }
    public void setViewMode(ViewMode viewMode) {
        prefs.setLayoutMode(viewMode);
    }
    public void setRadioListType(RadioListType type) {
        prefs.setMenuItem(type);
    }

    public static RadioApp getInstance() {
        return instance;
    }
    public AdManager getAdManager() {
        return adManager;
    }
    /**
     * Saves the alarm as a side effect, then formats it against the current time.
     */
    public String formatAlarm(Alarm alarm) {
        prefs.setAlarm(alarm);
        return TimerFormatter.format(getApplicationContext(), alarm, Calendar.getInstance());
    }

    /**
     * There are four outcomes. Success finishes the check as available. An error the user cannot
     * resolve finishes it as unavailable. A resolvable error also finishes it as unavailable when
     * the user opted out of further checks or an issue event is already sticky. Otherwise a sticky
     * PlayServicesIssueEvent is posted and the check stays open. For example, a first call with a
     * resolvable error posts the issue, and a second call then finds the sticky issue and
     * finishes.
     */
    public void checkPlayServices() {
        GoogleApiAvailability availabilityInstance = GoogleApiAvailability.getInstance();
        int errorCode = availabilityInstance.isGooglePlayServicesAvailable(this);
        Timber.d("[GPS] Проверка. Код ошибки: %s", errorCode);
        Timber.d("[GPS] Проверка. Сервисы доступны: %s", errorCode == ConnectionResult.SUCCESS);

        // The sticky lookup happens before branching, so an issue posted by an earlier call
        // decides the resolvable case.
        PlayServicesIssueEvent issueEvent = EventBus.getDefault().getStickyEvent(PlayServicesIssueEvent.class);
        if (errorCode != ConnectionResult.SUCCESS) {
            boolean inError = availabilityInstance.isUserResolvableError(errorCode);
            if (inError) {
                boolean isNoMoreCheck = isNoMoreGmsCheck();
                if (isNoMoreCheck || issueEvent != null) {
                    onPlayServicesChecked(true, false);
                } else {
                    EventBus.getDefault().postSticky(new PlayServicesIssueEvent(errorCode));
                    onPlayServicesChecked(false, false);
                }
            } else {
                Timber.d("[GPS] Проверка. Устройство не поддерживается библиотекой Google Play Services");
                onPlayServicesChecked(true, false);
            }
        } else {
            onPlayServicesChecked(true, true);
        }
    }

    /**
     * Public, so the check can also be closed from outside; with checked false it only logs.
     */
    public void onPlayServicesChecked(boolean checked, boolean available) {
        Timber.d("[GPS] Проверка. Проверка завершена: %s", checked);
        if (checked) {
            Timber.d("[GPS] Проверка. Конец проверки");
            // Удаляем событие
            EventBus.getDefault().removeStickyEvent(PlayServicesIssueEvent.class);
            // The checked event must be sticky before postCachedFlagEvent runs, because that
            // method looks it up and posts nothing without it.
            EventBus.getDefault().postSticky(new PlayServicesCheckedEvent(available));
            postCachedFlagEvent();
        }
    }

    /**
     * Posts the sticky BoolHolder only after the play services check has finished. The holder
     * carries the inverse of the cached flag, so once handleBillingPurchase has set the flag it
     * carries false.
     */
    public void postCachedFlagEvent() {
        EventBus controller = EventBus.getDefault();
        PlayServicesCheckedEvent checked =
                controller.getStickyEvent(PlayServicesCheckedEvent.class);

        // Только после завершения проверки сервисов Google Play
        if (checked != null) {
            controller.postSticky(new BoolHolder(!isCachedFlag()));
        }
    }

    /**
     * Runs off the main thread, so the widget refresh does not block the thread that posted the
     * event.
     */
    @Subscribe(priority = 0, threadMode = ThreadMode.BACKGROUND)
    public void onFirebaseFavoritesReceivedEvent(StationsEvent event) {
        Timber.i("Избранные станции получены, обновляем виджет");
        FavoritesWidgetProvider
                .notifyDataChanged(getApplicationContext(), AppWidgetManager.getInstance(getApplicationContext()));
    }

    /**
     * Delivered on the main thread; statuses other than the three cases below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataUpdateEvent(SyncTracker event) {
        switch (event.status) {
            case FINISHED_USER_COUNTRY:
                loadLocaleAndCountry();
                break;

            case FINISHED:
            case UPTODATE:
                syncFavorites();
                break;
        }
    }

    /**
     * Deletion runs in DeleteFilesAsync, and its result is reported as a ConnectionState event:
     * true on success, false on error.
     */
    public void deleteFiles(DocumentFile folder) {
        DeleteFilesAsync.DeleteFilesCallback callback =
                new DeleteFilesAsync.DeleteFilesCallback() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new ConnectionState(true));
            }

            @Override
            public void onError(Exception e1) {
                EventBus.getDefault().post(new ConnectionState(false));
            }
        };
        DeleteFilesAsync task = new DeleteFilesAsync(this, folder, callback);
        task.execute();
    }

    @SuppressLint("HardwareIds")
    public void sendComplaint(final long stationId) {
        // When Build.SERIAL is null or equals Build.UNKNOWN, the secure ANDROID_ID is used
        // instead, and Build.UNKNOWN when that is null too, so the request always carries a
        // non-null id string.
        String serial = Build.SERIAL;
        if (serial == null || Build.UNKNOWN.equals(serial)) {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            serial = androidId != null ? androidId : Build.UNKNOWN;
        }

        // The request runs on the io scheduler, and its outcome comes back on the main thread as a
        // ComplaintSentEvent.
        Completable b1 = ApiClient.sendComplaint(stationId, serial, getString(R.string.error_msg))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        DisposableCompletableObserver observer = new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                EventBus.getDefault().post(new ComplaintSentEvent(true));
            }

            @Override
            public void onError(Throwable e1) {
                EventBus.getDefault().post(new ComplaintSentEvent(false));
            }
        };
        b1.subscribe(observer);
        disposables.add(observer);
    }

    /**
     * One-shot: the flag is cleared before anything else, so later calls do nothing until
     * loadAutoplayOnStart reloads it. A stored id of 0 posts no sticky TimestampEvent, though the
     * flag is still cleared.
     */
    public void startAutoplay() {
        if (autoplayOnStart) {
            autoplayOnStart = false;
            final long radioId = getLastPlayedRadioId();
            if (radioId != 0) {
                EventBus.getDefault()
                        .postSticky(new TimestampEvent(radioId));
            }
        }
    }

    /**
     * Acts only on the ad-disabling SKU. It stores the cached flag, closes the billing connection
     * and posts the updated BoolHolder, which appears only if the play services check has already
     * finished.
     */
    private void handleBillingPurchase(Purchase purchase) {
        if (ProductSku.DISABLE_AD.getSkuId().equals(purchase.getSku())) {
            Timber.i("[Billing] Получена покупка отключения рекламы с типом: %s", purchase.getSku());
            setCachedFlag(true);
            BillingManager.endConnection();
            postCachedFlagEvent();
        } else {
            Timber.i("[Billing] Получена покупка с необработанном типом: %s", purchase.getSku());
        }
    }

    /**
     * Throws SecurityException without write permission. Below Lollipop the result is the YoRadio
     * folder inside the public Music directory, created when missing. From Lollipop on it is a
     * YoRadio subfolder of the stored tree URI, or of the music folder when no URI is stored or
     * the stored one no longer exists.
     */
    public DocumentFile getRecordFolder() throws SecurityException {
        // Проверка разрешения на запись на карту памяти
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Отсутствует разрешение на запись в хранилище");
        }

        DocumentFile result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            File musicFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "YoRadio");
            if (!musicFolder.exists()) {
                musicFolder.mkdirs();
            }
            result = DocumentFile.fromFile(musicFolder);
        } else {
            // The stored folder URI is used when present and it exists. Otherwise the music
            // folder is used.
            String folder = prefs.getRecordStorageFolder();
            DocumentFile rootFolder;
            // Вернуть путь к папке музыки, если не указано пользовательское хранилище
            if (folder == null) {
                rootFolder = UriPathUtils.getMusicFolder();
            } else {
                rootFolder = DocumentFile.fromTreeUri(this, Uri.parse(folder));
                if (!rootFolder.exists()) {
                    rootFolder = UriPathUtils.getMusicFolder();
                }
            }

            // Найти или создать папку с названием приложения
            DocumentFile appFolder = rootFolder.findFile("YoRadio");
            // findFile looks up an existing child by name; a missing child, or one that no longer
            // exists, leads to createDirectory.
            if (appFolder == null || !appFolder.exists()) {
                appFolder = rootFolder.createDirectory("YoRadio");
            }

            // createDirectory can return null, and then the root folder itself is returned.
            result = appFolder == null ? rootFolder : appFolder;
        }
        return result;
    }

    /**
     * Follows the same steps as getRecordFolder, but falls back to the Downloads directory and
     * uses the folder URI passed in by the caller instead of a stored one.
     */
    public DocumentFile getDocumentFolder(Uri uri) throws SecurityException {
        // Проверка разрешения на запись на карту памяти
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Отсутствует разрешение на запись в хранилище");
        }

        DocumentFile result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            File downloadFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "YoRadio");
            if (!downloadFolder.exists()) {
                downloadFolder.mkdirs();
            }
            result = DocumentFile.fromFile(downloadFolder);
        } else {
            DocumentFile rootFolder;
            // Вернуть путь к папкам загрузок, если не указано пользовательское хранилище
            if (uri == null) {
                rootFolder = UriPathUtils.getDownloadsFolder();
            } else {
                rootFolder = DocumentFile.fromTreeUri(this, uri);
                if (!rootFolder.exists()) {
                    rootFolder = UriPathUtils.getDownloadsFolder();
                }
            }
            // Найти или создать папку с названием приложения
            DocumentFile appFolder = rootFolder.findFile("YoRadio");
            if (appFolder == null || !appFolder.exists()) {
                appFolder = rootFolder.createDirectory("YoRadio");
            }

            // As with records, the root is returned when creating the subfolder yields null.
            result = appFolder == null ? rootFolder : appFolder;
        }
        return result;
    }

    /**
     * The folder chosen for records; getRecordFolder uses it from then on.
     */
    public void saveRecordsPath(Uri uri) {
        prefs.setRecordStorageFolder(uri.toString());
    }

    public void setAuthProvider(String provider) {
        prefs.setAuthProvider(provider);
    }

    /**
     * Records failing isValid() always get NORMAL. LOW or HIGH falls back to NORMAL when the station has
     * no stream URL for that quality.
     */
    public Priority getStreamPriority(OwnStationRealm station) {
        if (station.isValid()) {
            Priority priority = prefs.getStreamQuality();
            // For example, a stored HIGH with an empty high stream URL gives NORMAL, while a
            // stored LOW stays LOW when the station has a low URL.
            if (priority == Priority.LOW && TextUtils.isEmpty(station.getStreamLow()))
                return Priority.NORMAL;
            else if (priority == Priority.HIGH && TextUtils.isEmpty(station.getStreamHigh()))
                return Priority.NORMAL;
            return priority;
        } else {
            return Priority.NORMAL;
        }
    }

    public void setStreamQuality(Priority quality) {
        // StreamQualityChangedEvent is posted only when the stored value actually changes, so
        // setting the same quality twice sends at most one event.
        if (!prefs.getStreamQuality().equals(quality)) {
            prefs.setStreamQuality(quality);
            EventBus.getDefault()
                    .post(new StreamQualityChangedEvent(quality));
        }
    }

    /**
     * The first call builds the browser, connects to PlayerService and hands the controller to
     * that call's listener once connected. Later calls get the existing controller at once. A
     * listener passed while that first connection is still pending, or after creating the
     * controller failed, is not called.
     */
    public void connectMediaBrowser(final ControllerReadyListener listener) {
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, PlayerService.class),
                    new MediaBrowserCompat.ConnectionCallback() {
                        @Override
                        public void onConnected() {
                            try {
                                // Exceptions from creating the controller are swallowed, leaving
                                // mediaController null.
                                mediaController = new MediaControllerCompat(RadioApp.this, mediaBrowser.getSessionToken());
                                listener.onControllerReady(mediaController);
                            } catch (Exception ignored) {
                            }
                        }
                    }, null);
            mediaBrowser.connect();
        } else {
            if (mediaController != null) {
                listener.onControllerReady(mediaController);
            }
        }
    }

    /**
     * Starts the player service on its own, so that it runs without a bound screen.
     */
    public void startPlayerService() {
        startService(new Intent(this, PlayerService.class));
    }

    public void setEqualizerEnabled(boolean enabled) {
        prefs.setEqualizerEnabled(enabled);
    }
    public void setEqualizerState(ArrayList<Integer> state) {
        prefs.setEqualizerState(state);
    }

    /**
     * Depends on adManager, which exists only after onCreate has run.
     */
    public void sendUserInterests(Profile profile) {
        adManager.sendUserInterests(this, profile);
    }
}
