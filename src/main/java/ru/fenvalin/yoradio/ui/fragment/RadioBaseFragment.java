/*
 * Abstract base fragment for screens that list radio stations. It sets up the station RecyclerView
 * and keeps the list and the now-playing button in line with sticky PlayerStateEvent and
 * AdControlEvent posts from EventBus. It routes taps either to PlayerActivity or to a direct
 * PlayCommand, after checking that the station is published and that no recording would be cut
 * off. The Realm instance lives from onCreate to onDestroy, and the EventBus registration lives
 * from onStart to onStop. Subclasses supply the views through initRecycler and initRatingApp. They
 * must assign adapter, adsWrapperAdapter and nowPlayingButton before sticky events arrive in
 * onStart, because several handlers use these fields without null checks.
 */
package ru.fenvalin.yoradio.ui.fragment;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.ad.AdManager;
import ru.fenvalin.yoradio.ad.AdsWrapperAdapter;
import ru.fenvalin.yoradio.adapter.RadioAdapter;
import ru.fenvalin.yoradio.appwidgets.FavoritesWidgetProvider;
import ru.fenvalin.yoradio.db.FirebaseHelper;
import ru.fenvalin.yoradio.db.RadioRepository;
import ru.fenvalin.yoradio.db.model.RadioRealm;
import ru.fenvalin.yoradio.events.AdControlEvent;
import ru.fenvalin.yoradio.events.PlayCommand;
import ru.fenvalin.yoradio.events.PlayerStateEvent;
import ru.fenvalin.yoradio.events.RecordEvent;
import ru.fenvalin.yoradio.events.RecordStateEvent;
import ru.fenvalin.yoradio.ui.Appearance;
import ru.fenvalin.yoradio.ui.PlayerActivity;
import ru.fenvalin.yoradio.util.DeviceUtil;
import ru.fenvalin.yoradio.util.ReviewRequestUtil;
import ru.fenvalin.yoradio.widget.AutoFitRecyclerView;
import ru.fenvalin.yoradio.widget.MaterialDialogFragment;
import ru.fenvalin.yoradio.widget.reviewrequest.ReviewRequestView;

import timber.log.Timber;

/**
 * Базовый класс для фрагментов, отображающих список радио.
 */
public abstract class RadioBaseFragment extends SwitchableAppearanceFragment {
    /**
     * Bundle key that carries skipNowPlayingAnimation across recreation, so a rotation does not
     * replay the button's entry animation.
     */
    protected static final String STATE_SKIP_FAB_ANIMATION = "skip.fab.animation";
    protected static final Interpolator FAB_IN_INTERPOLATOR = new LinearInterpolator();

    /**
     * Tag under which the recording-warning dialog is shown, so that onStart can find the restored
     * dialog and attach recordWarningDialogCallback again.
     */
    private static final String TAG_REC_ALERT = "TAG_REC_ALERT";

    protected AutoFitRecyclerView radioRecycler;
    protected TextView listEmpty;

    protected AdsWrapperAdapter<RadioAdapter> adsWrapperAdapter;
    protected RadioAdapter adapter;

    protected FloatingActionButton nowPlayingButton;
    /**
     * Becomes true once the button's entry animation has played. It is never reset to false here,
     * so after IDLE and a later PLAYING in the same fragment the button appears without animating.
     */
    protected boolean skipNowPlayingAnimation;

    protected FirebaseAuth firebaseAuth;

    protected ReviewRequestView reviewRequestView;

    /**
     * Realm instance owned by this fragment. Repository reads and writes in the click handlers use
     * it, and onDestroy closes it.
     */
    protected Realm realm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        firebaseAuth = FirebaseAuth.getInstance();

        if (savedInstanceState != null) {
            // A missing key reads as false, so a fresh bundle still plays the animation.
            skipNowPlayingAnimation = savedInstanceState.getBoolean(STATE_SKIP_FAB_ANIMATION);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the subscribers are sticky, registering here delivers the latest
        // PlayerStateEvent and AdControlEvent at once, which restores the button, the highlight
        // and the ad state each time the fragment starts.
        EventBus.getDefault().register(this);

        if (radioRecycler != null) {
            // The listener is removed before it is added so it is never attached twice, for
            // example when initRecycler has already added it during the same creation.
            radioRecycler.removeOnScrollListener(onRadioScrollListener);
            radioRecycler.addOnScrollListener(onRadioScrollListener);
        }

        // отобразим рейтинг приложения
        if (ReviewRequestUtil.canWeAskUserAgain()) {
            showRatingApp();
        } else {
            hideRatingApp();
        }

        // пытаемся отыскать показанный диалог и установить callback на нажатие Yes
        final MaterialDialogFragment dialog = (MaterialDialogFragment) getFragmentManager().findFragmentByTag(TAG_REC_ALERT);
        if (dialog != null) {
            dialog.setCallback(recordWarningDialogCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        if (radioRecycler != null) {
            // This clears every scroll listener on the recycler, including any added elsewhere,
            // but onStart puts back only onRadioScrollListener.
            radioRecycler.clearOnScrollListeners();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // закрываем экземпляр БД
        try {
            // The isClosed check avoids closing twice. Any exception from close is logged and
            // swallowed so that onDestroy still completes.
            if (!realm.isClosed())
                realm.close();
        } catch (Exception ignored) {
            Timber.e(ignored, "Фрагмент попытался закрыть экземпляр Realm, открытый в другом потоке");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // запоминаем, нужно ли при повороте экрана воспроизводить анимацию или анимация уже была проиграна
        outState.putBoolean(STATE_SKIP_FAB_ANIMATION, skipNowPlayingAnimation);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlayerStateEvent event) {
        // States without a case here leave the button and the list unchanged.
        switch (event.state) {
            case PLAYING:
                // заранее прокручиваем список в позицию воспроизводимой радиостанции
                int playingPosition = 0;
                if (adapter != null) {
                    // setNowPlayingItemId returns an adapter position. A return of 0 skips the
                    // scroll, which also covers a playing station at position 0, since the list
                    // starts there.
                    playingPosition = adapter.setNowPlayingItemId(event.radioId);
                }
                if (playingPosition != 0) {
                    radioRecycler.scrollToPosition(playingPosition);
                }
                // далее без break - кнопка показывается так же, как при буферизации
            case BUFFERING:
            case RETRY:
                // сообщим адаптеру, что радио воспроизводится
                if (adapter != null) {
                    adapter.setNowPlayingItemId(event.radioId);
                }
                if (adsWrapperAdapter != null) {
                    // A full rebind of the wrapping adapter redraws both the previously playing
                    // row and the new one.
                    adsWrapperAdapter.notifyDataSetChanged();
                }

                // отображаем кнопку
                nowPlayingButton.setVisibility(View.VISIBLE);
                // Example: the first PLAYING after a fresh create starts the button at scale 0
                // rotated 360° and brings it to scale 1 at 0° in 300 ms on a linear curve, then
                // sets the flag. Later BUFFERING or RETRY events only make it visible.
                if (!skipNowPlayingAnimation) {
                    nowPlayingButton.setScaleX(0f);
                    nowPlayingButton.setScaleY(0f);
                    nowPlayingButton.setRotation(360f);
                    ViewCompat.animate(nowPlayingButton)
                            .scaleX(1f)
                            .scaleY(1f)
                            .rotation(0f)
                            .setDuration(300)
                            .setInterpolator(FAB_IN_INTERPOLATOR)
                            .withLayer()
                            .start();

                    skipNowPlayingAnimation = true;
                }
                break;
            case IDLE:
                // воспроизведение остановлено - спрячем кнопку и сообщим адаптеру
                nowPlayingButton.setVisibility(View.INVISIBLE);
                if (adapter != null) {
                    // Id 0 tells the adapter that no station is playing.
                    adapter.setNowPlayingItemId(0);
                }
                if (adsWrapperAdapter != null) {
                    adsWrapperAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAdControlEvent(AdControlEvent event) {
        Timber.d("[AD] Обновляем адаптер в фрагменте списка станций, чтобы скрыть рекламу");
        // Only the hide case is handled, and an event with adVisible true does nothing here.
        // adsWrapperAdapter is used unchecked, so it must exist by the time this sticky event is
        // delivered in onStart.
        if (!event.adVisible) {
            adsWrapperAdapter.disableAd();
            adsWrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Настройка recycler view и его адаптера
     */
    protected void initRecycler(View root, Appearance appearance) {
        // поиск виджетов
        listEmpty = (TextView) root.findViewById(android.R.id.empty);
        // The layout must hold an AutoFitRecyclerView with id radioList. A different view type
        // fails the cast.
        radioRecycler = (AutoFitRecyclerView) root.findViewById(R.id.radioList);

        radioRecycler.setHasFixedSize(false);
        // Keeps up to 48 off-screen rows bound, so short scrolls back do not rebind them or reload
        // their images.
        radioRecycler.setItemViewCacheSize(48);

        // настройка listeners
        radioRecycler.addOnScrollListener(onRadioScrollListener);

        // настраиваем вид отображения списка в соответствии с настройками
        setAppearance(appearance);
    }

    /**
     * Pauses Glide requests while the user drags and resumes them when scrolling stops. SETTLING
     * matches neither branch, so a fling after a drag stays paused until IDLE.
     */
    protected RecyclerView.OnScrollListener onRadioScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (adapter == null) {
                return;
            }

            // во время перетаскивания списка перестаем загружать картинки
            final RequestManager glideRequests = adapter.getGlideRequests();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                glideRequests.resumeRequestsRecursive();
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                glideRequests.pauseRequestsRecursive();
            }
        }
    };
    /**
     * A plain click opens the player, and a long click starts playback at once without leaving the
     * list.
     */
    protected RadioAdapter.OnItemClickListener adapterClickListener = new RadioAdapter.OnItemClickListener() {
        @Override
        public void onClick(RadioRealm radio, @Nullable View sharedView) {
            checkAndPlayRadio(radio, sharedView, false);
        }

        @Override
        public void onLongClick(RadioRealm radio) {
            checkAndPlayRadio(radio, null, true);
        }

        @Override
        public void onFavoriteClick(RadioRealm radio, boolean favorite) {
            // The id is read up front because the Realm object may no longer be valid when the
            // async write or the Firebase call runs.
            final long radioId = radio.getId();
            // помечаем в БД
            RadioRepository.saveFavoriteAsync(realm, radioId, favorite, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // перерисовка виджетов с избранным
                    final Context appContext = getActivity().getApplicationContext();
                    // The success callback refreshes every favorites home-screen widget so they
                    // show the changed flag.
                    FavoritesWidgetProvider.invalidateRadioList(appContext, AppWidgetManager.getInstance(appContext));
                }
            });

            // проверяем наличие объекта пользователя
            final FirebaseUser currentUser = firebaseAuth.getCurrentUser();
            // Firebase mirrors favorites only for a signed-in user. Without one, the change stays
            // in the local database.
            if (currentUser != null) {
                int sort = 0;
                // If the Realm object has been invalidated, the sort order falls back to 0.
                if (radio.isValid()) {
                    sort = radio.getSort();
                }
                // сохраняем в Firebase
                if (favorite) {
                    FirebaseHelper.saveFavorite(currentUser.getUid(), radioId, sort);
                } else {
                    FirebaseHelper.deleteFavorite(currentUser.getUid(), radioId);
                }
            }
        }
    };

    /**
     * Decision order: an unpublished station only gets an info dialog. During an active recording,
     * choosing another station asks for confirmation, and choosing the same one opens the player.
     * Otherwise, playNow chooses between posting a PlayCommand and opening the player.
     */
    protected void checkAndPlayRadio(RadioRealm radio, @Nullable View sharedView, boolean playNow) {
        // не даем начать воспроизведение неопубликованной станции
        if (!radio.isPublished()) {
            new MaterialDialogFragment.Builder(this)
                    .message(R.string.unpublished_message)
                    .positiveText(R.string.ok)
                    .cancelable(true)
                    .show();
            return;
        }

        final EventBus eventBus = EventBus.getDefault();
        // проверяем, не ведется ли в данный момент запись?
        final RecordStateEvent recordStateEvent = eventBus.getStickyEvent(RecordStateEvent.class);
        // STARTED and IN_PROGRESS count as a recording under way, and any other state lets
        // playback proceed normally.
        if (recordStateEvent != null && (recordStateEvent.state == RecordStateEvent.State.STARTED ||
                recordStateEvent.state == RecordStateEvent.State.IN_PROGRESS)) {

            // This branch relies on a sticky PlayerStateEvent being present whenever recording is
            // active, because radioId is read from it without a null check.
            final PlayerStateEvent playerStateEvent = eventBus.getStickyEvent(PlayerStateEvent.class);
            // выбрана другая станция - спрашиваем подтверждение остановки записи
            if (playerStateEvent.radioId != radio.getId()) {
                final RadioRealm playingRadio = RadioRepository.getById(realm, playerStateEvent.radioId);
                // If the playing station cannot be loaded or is no longer valid, no dialog appears
                // and the tap has no effect.
                if (playingRadio != null && playingRadio.isValid()) {
                    final String message = getString(R.string.alert_record_warning_message,
                            playingRadio.getName(), radio.getName());
                    new MaterialDialogFragment.Builder(this)
                            .title(R.string.alert_record_warning_title)
                            .message(Html.fromHtml(message))
                            .cancelable(false)
                            .positiveText(R.string.alert_record_warning_positive)
                            .negativeText(R.string.alert_record_warning_negative)
                            .tag(TAG_REC_ALERT) // сохраняем диалог под определенным именем, чтобы восстановить callback в onStart
                            .addUserData("radio.id", radio.getId())
                            .show()
                            .setCallback(recordWarningDialogCallback);
                }
            } else {
                showPlayer(radio.getId(), sharedView);
            }

            // запись не запущена - можем продолжить воспроизведение
        } else {
            // обращаемся к экземпляру приложения
            RadioApp.getInstance();

            // инициируем воспроизведение станции без открытия плеера
            if (playNow) {
                // Playback is requested over EventBus, and the player screen is not opened.
                eventBus.post(new PlayCommand(radio.getId()));

                // показываем плеер
            } else {
                showPlayer(radio.getId(), sharedView);
            }
        }
    }

    /**
     * On confirmation, the stop request is posted before opening the player for the newly chosen
     * station.
     */
    private MaterialDialogFragment.ButtonCallback recordWarningDialogCallback = new MaterialDialogFragment.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialogFragment dialog) {
            // подтверждено - останавливаем запись и переключаемся на другую станцию
            EventBus.getDefault().post(RecordEvent.createStopEvent());
            long radioId = dialog.getLongUserData("radio.id");
            showPlayer(radioId, null);
        }
    };

    protected void showPlayer(long radioId, @Nullable View sharedView) {
        final Intent intent = new Intent(getActivity(), PlayerActivity.class);
        // The station id is passed as a long extra under this fixed key, and sharedView is not
        // used when starting the activity.
        intent.putExtra("ru.fenvalin.yoradio.extra.radio_id", radioId);
        startActivity(intent);
    }

    protected abstract void toggleEmptyView(long radioId);

    protected void setAppearance(Appearance appearance) {
        // GRID lets AutoFitRecyclerView choose the span count itself, and every other appearance
        // forces a single column.
        if (appearance == Appearance.GRID) {
            radioRecycler.setAutoFit(true);
        } else {
            radioRecycler.setAutoFit(false);
            radioRecycler.setSpanCount(1);
        }
    }

    /**
     * The banner is shown unconditionally here, and the next onStart hides it again if
     * ReviewRequestUtil.canWeAskUserAgain returns false.
     */
    protected void initRatingApp(@NonNull View root) {
        // ссылка на плашку с запросом отзыва
        reviewRequestView = (ReviewRequestView) root.findViewById(R.id.ratingApp);
        if (reviewRequestView != null) {
            reviewRequestView.setListener(requestResultListener);
        }
        showRatingApp();
    }

    private void showRatingApp() {
        if (reviewRequestView != null) {
            reviewRequestView.setVisibility(View.VISIBLE);
        }
    }

    private void hideRatingApp() {
        if (reviewRequestView != null) {
            reviewRequestView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an empty string when the package lookup fails, so the support email then simply
     * lacks the version line.
     */
    private String getAppVersionFormat() {
        try {
            final PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            return getString(R.string.email_info_app_version_format, info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Each of the three outcomes hides the banner and records the user's answer through
     * ReviewRequestUtil, so the banner is not offered again on its own.
     */
    private final ReviewRequestView.RequestResultListener requestResultListener = new ReviewRequestView.RequestResultListener() {

        @Override
        public void onRateApp() {
            // запись события
            final Bundle bundle = new Bundle();
            // Both accept paths log the same review_request event, and the result parameter tells
            // the Play Store path and the email path apart.
            bundle.putString("result", "google play");
            FirebaseAnalytics.getInstance(getActivity()).logEvent("review_request", bundle);

            // запуск Google Play
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName()));
            startActivity(Intent.createChooser(intent, getString(R.string.dlg_rate_app_chooser_title)));

            // учитываем ответ пользователя
            hideRatingApp();
            ReviewRequestUtil.requestAccepted();
        }

        @Override
        public void onReviewApp() {
            // получаем информацию о возможностях дисплея устройства
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            // The display metrics feed the screen size, resolution and density lines of the device
            // report.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // заранее извлекаем строки из xml
            final String supportEmail = getString(R.string.email_support);
            final String mailSubject = getString(R.string.mail_support_title);
            final String mailTitle = getString(R.string.email_info);
            final String deviceFormat = getString(R.string.email_info_device_format, Build.MANUFACTURER, Build.MODEL);
            final String displayFormat = getString(R.string.email_info_display_format,
                    DeviceUtil.getScreenInches(displayMetrics),
                    DeviceUtil.getScreenSizeWith(displayMetrics),
                    DeviceUtil.getScreenSizeHeight(displayMetrics),
                    DeviceUtil.getScreenDensity(displayMetrics));
            final String androidFormat = getString(R.string.email_info_android_format, Build.VERSION.SDK_INT);
            final String gmsFormat = getString(R.string.email_info_gms_format,
                    DeviceUtil.getGMSVersionName(getActivity()),
                    DeviceUtil.getGMSVersionCode(getActivity()));
            final String systemLocaleFormat = getString(R.string.email_info_system_locale_format, getResources().getConfiguration().locale.toString());
            final String appVersionFormat = getAppVersionFormat();
            final String appLocaleFormat = getString(R.string.email_info_app_locale_format, RadioApp.getInstance().getLocale());

            // запись события
            final Bundle bundle = new Bundle();
            bundle.putString("result", "email");
            FirebaseAnalytics.getInstance(getActivity()).logEvent("review_request", bundle);

            // запуск почтовой программы
            final StringBuilder uri = new StringBuilder("mailto:").
                    append(supportEmail).
                    append("?subject=").append(mailSubject).
                    append("&body=").append(mailTitle).
                    append(deviceFormat).
                    append(displayFormat).
                    append(androidFormat).
                    append(gmsFormat).
                    append(systemLocaleFormat).
                    append(appVersionFormat).
                    append(appLocaleFormat);
            // ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
            final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri.toString()));

            startActivity(Intent.createChooser(intent, getString(R.string.dlg_mail_chooser_title)));

            hideRatingApp();
            ReviewRequestUtil.requestAccepted();
        }

        @Override
        public void onRejected(boolean isNever) {
            hideRatingApp();
            // isNever is passed through so ReviewRequestUtil can tell a permanent refusal from a
            // postponement.
            ReviewRequestUtil.requestRejected(isNever);
        }

    };

    @Override
    public void switchAppearance(Appearance appearance) {
        // modify list view
        setAppearance(appearance);
        // modify adapters
        if (adsWrapperAdapter != null) {
            adsWrapperAdapter.setAppearance(appearance);
        }
        adapter.setAppearance(appearance, isUpdateAdapter());
    }

    protected boolean isUpdateAdapter(){
        // True below Lollipop, and from Lollipop on only while the fragment is resumed. The result
        // is passed to the adapter as the second argument of setAppearance.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || isResumed();
    }

    protected AdManager getAdManager() {
        return RadioApp.getInstance().getAdManager();
    }

}
