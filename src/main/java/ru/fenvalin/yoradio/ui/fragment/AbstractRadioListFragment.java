/*
 * Shared base for station-list screens: it holds a Realm instance, Firebase auth, the media
 * controller delivered by MediaBrowserObserver, and the recycler view with its item adapter and
 * ad-wrapping adapter. Playback-state callbacks go to updatePlaybackState, which marks the current
 * station in the adapter and shows or hides the FAB, animating its first appearance once per
 * saved-state lifetime. onStart and onStop pair the EventBus registration and the scroll listener,
 * and onStart also decides whether the review prompt is shown. Item clicks pass through
 * radioItemListener to openRadio, or to favorite storage in Realm and, for a signed-in user,
 * Firebase.
 */
package ru.fenvalin.yoradio.ui.fragment;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.vk.sdk.SdkUtils;

import io.realm.Realm;
import io.realm.RealmObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.adapter.RadioAdapter;
import ru.fenvalin.yoradio.ad.AdManager;
import ru.fenvalin.yoradio.ad.NativeAdAdapter;
import ru.fenvalin.yoradio.appwidgets.FavoritesWidgetProvider;
import ru.fenvalin.yoradio.data.FirebaseHelper;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.events.BoolHolder;
import ru.fenvalin.yoradio.player.MediaBrowserObserver;
import ru.fenvalin.yoradio.ui.PlayerActivity;
import ru.fenvalin.yoradio.ui.ViewMode;
import ru.fenvalin.yoradio.widget.AutoFitRecyclerView;
import ru.fenvalin.yoradio.widget.MaterialDialogFragment;
import ru.fenvalin.yoradio.widget.reviewrequest.ReviewRequestView;

import timber.log.Timber;

public abstract class AbstractRadioListFragment extends BaseFragment {

    protected TextView emptyView;

    protected AutoFitRecyclerView radioList;

    protected ReviewRequestView reviewRequestView;

    protected FloatingActionButton fab;

    /**
     * true, если анимация появления ФАБа уже была показана.
     */
    protected boolean skipFabAnimation;

    /**
     * Nothing in this class assigns it, so most code here null-checks it before use.
     */
    protected RadioAdapter adapter;
    /**
     * When present, this wrapper is the adapter that gets notifyDataSetChanged after a selection
     * change, so ad rows and station rows refresh together.
     */
    protected NativeAdAdapter<RadioAdapter> adAdapter;
    /**
     * Opened in onCreate and closed in onDestroy, so it lives for the whole fragment, not only its
     * view; favorite transactions run on it.
     */
    protected Realm realm;
    protected FirebaseAuth auth;

    /**
     * Управление воспроизведением.
     */
    public MediaControllerCompat mediaController;

    /**
     * Registered through MediaBrowserObserver in onCreate; every playback state change re-runs the
     * selection and FAB logic.
     */
    private MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            updatePlaybackState();
        }
    };

    /**
     * GRID turns on auto-fit so the list picks its own span count; any other mode turns auto-fit
     * off and forces one column.
     */
    protected void applyLayoutMode(final ViewMode viewMode) {
        if (viewMode == ViewMode.GRID) {
            radioList.setAutoFit(true);
        } else {
            radioList.setAutoFit(false);
            radioList.setSpanCount(1);
        }
    }

    /**
     * Возвращает поставщика рекламы.
     */
    protected AdManager getAdProvider() {
        return RadioApp.getInstance().getAdManager();
    }

    /**
     * Before Lollipop this is always true; from Lollipop on it is true only while the fragment is
     * resumed. Example: on API 28 while paused it returns false, so onViewModeChanged asks the
     * adapter not to animate.
     */
    protected boolean canAnimate() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || isResumed();
    }

    public void updatePlaybackState() {

        // Skips all work while detached. Past this point mediaController must be set; the observer
        // callback in onCreate assigns it before its own call here.
        if (!isAdded()) {
            return;
        }

        PlaybackStateCompat playbackState = mediaController.getPlaybackState();
        final long radioId = SdkUtils.getRadioId(mediaController.getMetadata());

        switch (playbackState.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:

                // A result of 0 skips scrolling, so a station in the first row and the no-adapter
                // case behave the same.
                int pos = 0;
                if (adapter != null) {
                    pos = adapter.selectRadio(radioId);
                }

                if (pos != 0) {
                    // скроллим на текущую позицию
                    radioList.scrollToPosition(pos);
                }

                // далее - общая обработка с буферизацией и подключением
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:

                // Reached for buffering and connecting, and for playing through the fall-through
                // above, so every active state marks the station, even before it is actually
                // playing.
                if (adapter != null) {
                    adapter.selectRadio(radioId);
                }

                if (adAdapter != null) {
                    adAdapter.notifyDataSetChanged();
                }

                // Any active state shows the FAB; only STOPPED hides it again.
                fab.setVisibility(View.VISIBLE);

                // The first showing grows the FAB from scale 0 while turning it back from 360
                // degrees, over 300 ms at a linear pace on a hardware layer. The flag is set as
                // soon as the animation starts and is saved in onSaveInstanceState, so later calls
                // and recreated fragments show the FAB without animating.
                if (!skipFabAnimation) {
                    fab.setScaleX(0);
                    fab.setScaleY(0);
                    fab.setRotation(360);

                    ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(fab);
                    viewPropertyAnimatorCompat.scaleX(1);
                    viewPropertyAnimatorCompat.scaleY(1);
                    viewPropertyAnimatorCompat.rotation(0);
                    viewPropertyAnimatorCompat.setDuration(300L);
                    viewPropertyAnimatorCompat.setInterpolator(interpolator);
                    viewPropertyAnimatorCompat.withLayer();
                    viewPropertyAnimatorCompat.start();
                    skipFabAnimation = true;
                }
                break;
            // INVISIBLE keeps the FAB's layout space. Selecting id 0 replaces the last played
            // station in the adapter.
            case PlaybackStateCompat.STATE_STOPPED:
                fab.setVisibility(View.INVISIBLE);

                if (adapter != null) {
                    adapter.selectRadio(0);
                }

                if (adAdapter != null) {
                    adAdapter.notifyDataSetChanged();
                }
                break;
            // Other states, such as paused or error, leave the list and the FAB as they are.
            default:
                break;
        }
    }

    /**
     * Sticky delivery on the main thread: the last posted BoolHolder also arrives right after
     * register in onStart. Only a false value acts, turning ads off and refreshing; a true value
     * does not turn ads back on here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAdControlEvent(BoolHolder event) {
        Timber.d("[AD] Обновляем адаптер в фрагменте списка станций, чтобы скрыть рекламу");
        if (!event.value) {
            if (adAdapter != null) {
                adAdapter.disableAds();
                adAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realm = Realm.getDefaultInstance();
        auth = FirebaseAuth.getInstance();

        // Restoring the flag keeps a recreated fragment from replaying the FAB entrance.
        if (savedInstanceState != null) {
            skipFabAnimation = savedInstanceState
                    .getBoolean("skip.fab.animation");
        }

        // The controller is stored before updatePlaybackState runs, because that method reads it
        // straight away.
        MediaBrowserObserver.observeBrowser(getActivity(), this, mediaCallback, controller -> {
            mediaController = controller;

            // переключаем состояние ФАБа в соответствии с текущим
            // состоянием воспроизведения
            updatePlaybackState();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Realm instances belong to the thread that opened them; a close from another thread
        // throws, and the catch logs it so onDestroy still completes.
        try {
            if (!realm.isClosed()) {
                realm.close();
            }
        } catch (Exception ex) {
            Timber.e(ex, "Фрагмент попытался закрыть экземпляр Realm, открытый в другом потоке");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key must match the one read back in onCreate.
        outState.putBoolean("skip.fab.animation", skipFabAnimation);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here is what delivers the sticky ad-control event; onStop unregisters to
        // keep the pair balanced.
        EventBus.getDefault().register(this);

        if (radioList != null) {
            // setupRecyclerView has already added this listener once; removing it first keeps
            // repeated starts from stacking duplicates.
            radioList.removeOnScrollListener(scrollListener);
            radioList.addOnScrollListener(scrollListener);
        }

        RadioApp app = RadioApp.getInstance();

        // Example: not yet rated, 2 rejects and 10 counts shows the prompt; 3 rejects or only 9
        // counts hides it.
        boolean wasntCanceled = !app.isRatingSuccess() && app.getReviewRejects() < 3;
        boolean enoughCounts = app.getRatingCount() >= 10;

        // определяем, нужно ли показывать приглашение
        // оставить отзыв
        boolean needShow = wasntCanceled && enoughCounts;
        // Runs on every start, so it overrides the VISIBLE set in setupReviewView.
        if (needShow) {
            if (reviewRequestView != null) {
                reviewRequestView.setVisibility(View.VISIBLE);
            }
        } else {
            if (reviewRequestView != null) {
                reviewRequestView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);

        if (radioList != null) {
            // This removes every scroll listener on the list, not only scrollListener; onStart
            // adds scrollListener back.
            radioList.clearOnScrollListeners();
        }
    }

    protected void openRadio(final OwnStationRealm item,
                             final View transitionView,
                             boolean playNow) {

        // An unpublished station only gets an info dialog; it is neither played nor opened.
        if (!item.isPublished()) {
            new MaterialDialogFragment.Builder(this)
                    .message(R.string.unpublished_message)
                    .positiveText(R.string.ok)
                    .cancelable(true)
                    .show();
            return;
        }

        // playNow starts playback through the controller and stays on this screen; otherwise
        // PlayerActivity opens with the station id in the extra.
        if (playNow) {
            SdkUtils.playByRadioId(
                    mediaController,
                    item.getId(),
                    true);
        } else {
            long radioId = item.getId();

            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.putExtra("ru.fenvalin.yoradio.extra.radio_id", radioId);
            startActivity(intent);
        }
    }

    /**
     * Image requests pause while the user drags and resume at idle; SETTLING changes nothing, so
     * after a fling they stay paused until the list stops.
     */
    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            if (adapter == null) {
                return;
            }

            // Управляем загрузкой картинок в зависимости от состояния прокрутки
            RadioAdapter adapter = AbstractRadioListFragment.this.adapter;
            com.bumptech.glide.RequestManager imageLoader = adapter.getImageLoader();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                imageLoader.resumeRequests();
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                imageLoader.pauseRequests();
            }
        }
    };

    /**
     * A tap opens the player screen; a long press starts playback at once without leaving the
     * list.
     */
    protected RadioAdapter.RadioAdapterListener radioItemListener = new RadioAdapter.RadioAdapterListener() {
        @Override
        public void onItemClick(OwnStationRealm item, View transitionView) {
            openRadio(item, transitionView, false);
        }

        @Override
        public void onItemLongClick(OwnStationRealm item) {
            openRadio(item, null, true);
        }

        @Override
        public void onFavoriteChanged(final OwnStationRealm radio, boolean active) {
            final long radioId = radio.getId();

            // The local write comes first; its success callback refreshes the favorites widget
            // using the application context.
            RadioRepository.setFavorite(realm, radioId, active, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    Context context = getActivity().getApplicationContext();
                    FavoritesWidgetProvider.notifyDataChanged(context, AppWidgetManager.getInstance(context));
                }
            });

            // сохраняем изменение в удаленную БД
            FirebaseUser user = auth.getCurrentUser();

            if (user != null) {
                int sortIndex = 0;
                // If the managed object is no longer valid, reading it would throw, so the sort
                // index stays 0.
                if (RealmObject.isValid(radio)) {
                    sortIndex = radio.getSort();
                }

                // The remote copy follows the local change: adding stores the id with its sort
                // index under the user's uid, and removing deletes it by uid and id.
                if (active) {
                    FirebaseHelper.saveFavorite(user.getUid(), radioId, sortIndex);
                } else {
                    FirebaseHelper.removeFavorite(user.getUid(), radioId);
                }
            }
        }
    };

    protected void setupRecyclerView(View view, ViewMode viewMode) {
        emptyView = view.findViewById(android.R.id.empty);

        radioList = view.findViewById(R.id.radioList);
        // Item size may vary. Up to 48 off-screen item views are kept for reuse, and
        // scrollListener is attached here before onStart manages it.
        radioList.setHasFixedSize(false);
        radioList.setItemViewCacheSize(48);
        radioList.addOnScrollListener(scrollListener);
        applyLayoutMode(viewMode);
    }

    protected void setupReviewView(View root) {
        // The layout may lack this view, so each use is null-checked; visibility set here is
        // decided again in onStart.
        reviewRequestView = root.findViewById(R.id.ratingApp);
        if (reviewRequestView != null) {
            reviewRequestView.setListener(reviewListener);
        }
        if (reviewRequestView != null) {
            reviewRequestView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each outcome hides the prompt and sets the rating-success flag that onStart reads. A
     * rejection stores its forever value there, so a permanent rejection hides the prompt for
     * later starts just as a review does.
     */
    private final ReviewRequestView.RequestResultListener reviewListener
            = new ReviewRequestView.RequestResultListener() {
        @Override
        public void onRejected(boolean forever) {
            if (reviewRequestView != null) {
                reviewRequestView.setVisibility(View.GONE);
            }

            RadioApp.getInstance().setRatingSuccess(forever);
        }

        @Override
        public void onReviewApp() {
            // Формируем сведения об устройстве:

            // параметры дисплея:
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Metrics of the default display feed the device details in the support email.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // диагональ и разрешение экрана:
            String displayField = getString(R.string.email_info_display_format,
                    Math.sqrt(
                            Math.pow(
                                    ((double) displayMetrics.widthPixels) / ((double) displayMetrics.densityDpi), 2) +
                                    Math.pow(
                                            ((double) displayMetrics.heightPixels) / ((double) displayMetrics.densityDpi), 2)),
                    displayMetrics.widthPixels,
                    displayMetrics.heightPixels,
                    displayMetrics.densityDpi);

            // версия системы:
            String androidField = getString(R.string.email_info_android_format, Build.VERSION.SDK_INT);

            // Google Play Services:
            String versionName;
            // If the Play Services package is absent, version name falls back to an empty string
            // and code to -1; the lookup runs twice, once for each value.
            try {
                versionName = getActivity()
                        .getPackageManager()
                        .getPackageInfo("com.google.android.gms", 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "";
            }
            int versionCode;
            try {
                versionCode = getActivity()
                        .getPackageManager()
                        .getPackageInfo("com.google.android.gms", 0)
                        .versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = -1;
            }
            String gmsField = getString(R.string.email_info_gms_format, versionName, versionCode);

            // Системный язык:
            String systemLocaleField = getString(
                    R.string.email_info_system_locale_format,
                    getResources().getConfiguration().locale.toString());

            // Version name and code here are literals passed to the format, not values read from
            // the package manager.
            String appField = getString(R.string.email_info_app_version_format, "1.12.0", 512000);

            String languageField = getString(
                    R.string.email_info_app_locale_format,
                    RadioApp.getInstance().getLocale());

            // Parts join in this order: recipient, subject, then a body made of the intro, device,
            // display, Android, Play Services, system locale, app version and app language fields.
            final String formatSting = "mailto:"
                    + getString(R.string.email_support)
                    + "?subject="
                    + getString(R.string.mail_support_title)
                    + "&body="
                    + getString(R.string.email_info)
                    + getString(R.string.email_info_device_format, Build.MANUFACTURER, Build.MODEL)
                    + displayField
                    + androidField
                    + gmsField
                    + systemLocaleField
                    + appField
                    + languageField;

            Bundle analyticsParams = new Bundle();
            analyticsParams.putString("result", "email");
            // Both outcomes log review_request; the result parameter tells the email path from the
            // store path.
            FirebaseAnalytics.getInstance(getActivity()).logEvent("review_request", analyticsParams);

            // ACTION_SENDTO with a mailto URI sends the chooser only to apps that handle email.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(formatSting));
            startActivity(Intent.createChooser(emailIntent, getString(R.string.dlg_mail_chooser_title)));

            if (reviewRequestView != null) {
                reviewRequestView.setVisibility(View.GONE);
            }

            // Marking success means onStart keeps the prompt hidden from now on.
            RadioApp.getInstance().setRatingSuccess(true);
        }

        @Override
        public void onRateApp() {

            Bundle analyticsParams = new Bundle();
            analyticsParams.putString("result", "google play");
            FirebaseAnalytics.getInstance(getActivity()).logEvent("review_request", analyticsParams);

            // The store link is built from this app's own package name.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getActivity().getPackageName()));
            startActivity(Intent.createChooser(goToMarket, getString(R.string.dlg_rate_app_chooser_title)));

            if (reviewRequestView != null) {
                reviewRequestView.setVisibility(View.GONE);
            }

            RadioApp.getInstance().setRatingSuccess(true);
        }
    };

    /**
     * The list layout changes first, then the ad wrapper's mode, then the item adapter, which
     * animates only if canAnimate allows it.
     */
    @Override
    public void onViewModeChanged(ViewMode viewMode) {
        applyLayoutMode(viewMode);
        if (adAdapter != null) {
            adAdapter.setLayoutMode(viewMode);
        }
        adapter.setViewMode(viewMode, canAnimate());
    }

    /**
     * Shared by every instance; the FAB entrance animation uses it for a constant pace.
     */
    protected static final Interpolator interpolator = new LinearInterpolator();
}
