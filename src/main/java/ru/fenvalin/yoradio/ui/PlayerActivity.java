/*
 * Runs the player screen. onCreate opens a Realm instance and waits for a media controller from
 * MediaBrowserObserver, then takes the station id from the launch intent or from the current
 * playback metadata. It fills the toolbar, loads a blurred background and adds the info and player
 * fragments if they are not already present. A sticky BoolHolder event starts the ad consent
 * check, and each consent outcome starts a show/hide ad loop on the main Handler. Toolbar menu
 * items build a share link, open the description dialog, toggle the favorite in Realm and
 * Firebase, and offer a complaint only while playback is in error. EventBus is registered from
 * onStart to onStop, and onStop also cancels the pending ad tasks.
 */
package ru.fenvalin.yoradio.ui;

import android.appwidget.AppWidgetManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.vk.sdk.SdkUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.ad.AdPlacement;
import ru.fenvalin.yoradio.appwidgets.FavoritesWidgetProvider;
import ru.fenvalin.yoradio.data.FirebaseHelper;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.model.Playlist;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.events.BoolHolder;
import ru.fenvalin.yoradio.events.ComplaintSentEvent;
import ru.fenvalin.yoradio.events.PlayServicesCheckedEvent;
import ru.fenvalin.yoradio.player.MediaBrowserObserver;
import ru.fenvalin.yoradio.ui.consent.ConsentDialog;
import ru.fenvalin.yoradio.ui.consent.RadioActionListener;
import ru.fenvalin.yoradio.ui.consent.RadioInfoDialog;
import ru.fenvalin.yoradio.ui.fragment.PlayerFragment;
import ru.fenvalin.yoradio.ui.fragment.RadioInfoFragment;
import ru.fenvalin.yoradio.billing.BillingManager;
import ru.fenvalin.yoradio.billing.ProductSku;
import ru.fenvalin.yoradio.drawable.DrawableConverter;
import ru.fenvalin.yoradio.widget.MaterialDialogFragment;
import timber.log.Timber;

/**
 * Основное окно плеера.
 */
public class PlayerActivity extends AppCompatActivity
		implements ActivityCompat.OnRequestPermissionsResultCallback
{
	/**
	 * Id of the station shown, where 0 means none. It stays 0 until the media controller callback
	 * sets it, and the menu handlers and fragment arguments read it from here.
	 */
	private long radioId;
	/**
	 * Default Realm instance, opened in onCreate and closed in onDestroy. The controller callback
	 * and the menu handlers use it for every station lookup.
	 */
	private Realm realm;

	/**
	 * Full-screen loading overlay, made visible before the short share link is requested.
	 */
	View loadingView;

	/**
	 * Glide request manager bound to this activity, used by both background loading paths.
	 */
	com.bumptech.glide.RequestManager glideRequests;

	/**
	 * Assigned only inside the MediaBrowserObserver callback, so it is null until the browser
	 * connects. The complaint handler checks for that null.
	 */
	private MediaControllerCompat mediaController;
	/**
	 * Holds the subscription that produces the generated background icon, so onDestroy can dispose
	 * it.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();
	private FirebaseAuth auth;


	//-----------------
	// UI controls
	//-----------------

	/**
	 * Главный тулбар окна.
	 */
	private Toolbar toolbar;

	/**
	 * Фоновое изображение главного окна.
	 */
	ImageView backgroundImage;

	/**
	 * Контейнер под рекламный блок.
	 */
	private ViewGroup adContainer;
	/**
	 * Looked up the first time an ad is shown. It is hidden only for landscape ads and made
	 * visible again when the ad is removed.
	 */
	private ViewGroup trackInfoContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		realm = Realm.getDefaultInstance();
		auth = FirebaseAuth.getInstance();
		glideRequests = com.bumptech.glide.Glide.with(this);

		// The layout must be set before the findViewById calls below, or they return null.
		setContentView (R.layout.activity_player);

		// Тулбар
		toolbar = (Toolbar)findViewById(R.id.toolbar);

		// Фоновое изображение
		backgroundImage = (ImageView)findViewById(R.id.iv_substrate);

		// Экран загрузки радио
		loadingView = findViewById(R.id.cnt_full_loading);

		if (toolbar != null) {
			toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.accentColor));
			toolbar.setNavigationIcon(R.drawable.vector_action_back);
			toolbar.setNavigationContentDescription(R.string.stop);
			// The back-style navigation icon is described as "stop", and ActivityActionListener
			// handles its clicks.
			toolbar.setNavigationOnClickListener(new ActivityActionListener(this));

			toolbar.inflateMenu(R.menu.player_actions);
			// The menu is inflated here so that updateFavoriteItem and the complaint-item lookup
			// can find their items later.
			toolbar.setOnMenuItemClickListener(menuItemListener);
		}

		// Сбрасываем идентификатор радио до получения контроллера
		radioId = 0;

		// All work that needs the station id runs in this callback, after the controller exists.
		// Before it runs, radioId is still 0.
		MediaBrowserObserver.observeBrowser(this, this, null, compat -> {
			this.mediaController = compat;

			// Определяем идентификатор радио, которое надо воспроизвести
			if (getIntent().hasExtra("ru.fenvalin.yoradio.extra.radio_id")) {
				// An explicit extra takes priority over whatever is playing. An extra stored as a
				// non-long value yields the default 0.
				radioId = getIntent().getLongExtra("ru.fenvalin.yoradio.extra.radio_id", 0);
			} else {
				// Without the extra, the id comes from the session metadata of the station that is
				// already playing.
				MediaMetadataCompat mediaMetadata = mediaController.getMetadata();
				radioId = SdkUtils.getRadioId (mediaMetadata);
			}

			// An id of 0 means there is no station to show, so the screen closes.
			if(radioId == 0) finish();

			// Отображение заголовка радиостанции
			OwnStationRealm st = RadioRepository.findStation(realm, radioId);
			// Station fields are read only when the station exists and passes the RealmObject.isValid check.
			// Otherwise the title, favorite state and background stay unchanged.
			if (st != null && RealmObject.isValid(st)) {

				// Подпись: название страны на текущем языке
				RealmQuery query = realm.where(Playlist.class);
				// Finds the Playlist row for the station's country in the current station locale.
				// Its name becomes the subtitle, or null when there is no such row, which clears
				// the subtitle.
				query.equalTo("country.id", Long.valueOf(st.getCountryId()));
				query.equalTo("locale.id", Long.valueOf(RadioApp.getInstance().getLocaleStationId()));
				Playlist country = (Playlist) query.findFirst();
				String subscription = (country != null && RealmObject.isValid(country)) ? country.getName() : null;
				String title = st.getName();

				if (!isFinishing() && toolbar != null) {

					// Название станции
					toolbar.setTitle(title);

					// Подпись
					toolbar.setSubtitle(subscription);
				}

				// Избранное
				updateFavoriteItem(st.isFavorite());

				// Отображение пункта "Пожаловаться" в toolbar
				boolean canComplain = st.getId() >= 0;
				// Stations with a negative id are treated differently: the complaint item is
				// hidden and the background is generated instead of loaded from an image URL.
				if (toolbar != null) {
					Menu menu = toolbar.getMenu();
					if (menu != null) {
						MenuItem item = menu.findItem(R.id.action_send_complaint);
						if (item != null) item.setVisible(canComplain);
					}
				}

				// Загружаем изображение для подсветки
				if (st.getId() >= 0) {
					// For a non-negative id, the station image URL is loaded, blurred with radius
					// 25 and cross-faded in.
					String iconUri = st.getImageUrl();
					if (backgroundImage != null && !isFinishing())
						glideRequests.asDrawable().load(iconUri)
							.transform(new BlurTransformation(25))
							.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
							.into(backgroundImage);
				} else {
					// For a negative id, an icon of size 512 is drawn from the station name on the
					// computation scheduler, mapped through DrawableMapper and delivered on the
					// main thread.
					Single single = DrawableConverter
						.createIcon(this, st.getName(), 512)
						.flatMap(new DrawableMapper (this))
						.subscribeOn(Schedulers.computation())
						.observeOn(AndroidSchedulers.mainThread());

					// Adding the observer to disposables lets onDestroy cancel delivery after the
					// activity is gone.
					ImageBytesObserver observer = new ImageBytesObserver(this);
					single.subscribe(observer);
					disposables.add(observer);
				}
			}

			// Добавляем фрагменты, отвечающие за воспроизведение
			if (!isFinishing()) {
				// Существует ли фрагмент плеера?
				Fragment f =
					getSupportFragmentManager().findFragmentById(R.id.playerControl);

				// Both fragments are added only when none is found in playerControl. After
				// recreation the fragment manager restores them itself, so this check prevents
				// duplicates.
				if(f == null) {
					FragmentTransaction ta = getSupportFragmentManager()
						.beginTransaction();

					Fragment info = new RadioInfoFragment();
					Bundle infoArgs = new Bundle();
					infoArgs.putLong("ru.fenvalin.yoradio.arg.radio_id", radioId);
					info.setArguments(infoArgs);

					ta.add(R.id.content,
						info,
						RadioInfoFragment.TAG);

					f = new PlayerFragment();
					Bundle playerArgs = new Bundle();
					playerArgs.putLong(PlayerFragment.getArgRadioId(), radioId);
					f.setArguments(playerArgs);

					ta.replace(R.id.playerControl,
						f,
						PlayerFragment.getFragmentTag());

					// commit() throws if the activity state has already been saved when the
					// callback arrives. This variant does not throw.
					ta.commitAllowingStateLoss();
				}
			}
		});

		RadioApp.getInstance().postCachedFlagEvent();

		// Привязываем ползунок управления громкостью к потоку воспроизведения
		setVolumeControlStream (AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposes the background-icon subscription so that a late result is not delivered to this
		// destroyed activity.
		disposables.clear ();
		// Failures to close are logged and not rethrown. The log message attributes them to an
		// instance opened on another thread.
		try {
			if(!realm.isClosed()) realm.close();
		} catch (Exception e) {
			Timber.e(e, "Активити пыталась закрыть экземпляр Realm, открытый в другом потоке");
		}
	}

	/**
	 * Because the subscription is sticky, the last posted BoolHolder is delivered again on each
	 * registration in onStart. A true value starts the consent and ad flow.
	 */
	@SuppressWarnings("unused")
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(BoolHolder event) {
		Timber.d("[IAB] AdControlEvent.adVisible=%b", event.value);

		if (event.value) {
			ConsentDialog dialog =
				(ConsentDialog) getSupportFragmentManager().findFragmentByTag("consent");

			// Если диалог опроса пользователя еще существует плане,
			// заново устанавливаем колбэки события
			if(dialog != null) {
				// A consent dialog restored after recreation gets adConsentCallback set again
				// instead of requesting consent info a second time.
				dialog.setListener (adConsentCallback);
			} else {
				ConsentInformation consentInformation =
					ConsentInformation.getInstance(this);

				String[] publisherIds = {getString(R.string.admob_publisher_id)};
				// Otherwise the current consent status is requested, and the result arrives in
				// consentInfoListener.
				consentInformation.requestConsentInfoUpdate(publisherIds, consentInfoListener);
			}
		} else {
			Timber.d("AdControlEvent. Реклама отключена, ничего не делаем");
		}
	}

	@Override
	public void onRequestPermissionsResult(
		int requestCode,
		String[] permissions,
		int[] grantResults)
	{
		// On API 23 and later, results go to the fragment tagged "PlayerFragment" when it exists.
		// In all other cases the default handling runs.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("PlayerFragment");

		if(fragment != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Registering here and unregistering in onStop means that events are received only while
		// the screen is started.
		EventBus.getDefault().register(this);

		MaterialDialogFragment fragment = (MaterialDialogFragment)getSupportFragmentManager()
			.findFragmentByTag("TAG_COMPLAINT_ALERT");
		// A complaint dialog restored by the fragment manager gets complaintCallback attached
		// again.
		if(fragment != null) fragment.setCallback (complaintCallback);
	}

	@Override
	protected void onStop() {
		super.onStop();

		EventBus.getDefault().unregister(this);

		// Останавливаем обработчики отображения рекламы
		handler.removeCallbacks (showAdRunnable);
		// With both tasks removed, the ad loop stops. It restarts only when the sticky event is
		// redelivered after the next onStart and consent is resolved again.
		handler.removeCallbacks (hideAdRunnable);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ComplaintSentEvent event){
		// Picks the snackbar text from the event's success flag.
		int message = event.success
			? R.string.toast_complaint_sent
			: R.string.toast_complaint_rejected;

		Snackbar.make(findViewById(android.R.id.content),
				message, Snackbar.LENGTH_LONG)
				.show ();
	}

	private ConsentInfoUpdateListener consentInfoListener =
		new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// Only these three statuses are handled. Any other status starts nothing.
				switch (consentStatus) {
					case UNKNOWN:
						// An UNKNOWN status shows the dialog only for users in the EEA or at an
						// unknown location. Otherwise neither the ad manager nor the ad loop is
						// started.
						if (ConsentInformation.getInstance(PlayerActivity.this).isRequestLocationInEeaOrUnknown()) {
							Timber.d("[AD] Need to request consent from user");
							// show() can throw IllegalStateException while the activity is
							// finishing. The exception is caught and logged.
							try {
								ConsentDialog dialog = new ConsentDialog();
								dialog.show (
									PlayerActivity.this.getSupportFragmentManager(),
									"consent");
								dialog.setListener (adConsentCallback);
							} catch (IllegalStateException e) {
								Timber.w(e, "Коллбэк с ConsentStatus получен в момент завершения активити");
							}
						}
						break;

					case NON_PERSONALIZED:
						Timber.d("[AD] Initialize non-personalized ad");
						PlayServicesCheckedEvent e = EventBus.getDefault()
							.getStickyEvent(PlayServicesCheckedEvent.class);
						// Non-personalized status initializes ads with the flag false, and the
						// first ad check follows 5 s later.
						RadioApp.getInstance().getAdManager().initialize(
							PlayerActivity.this,
							false);

						handler.postDelayed (showAdRunnable, 5000L);
						break;

					case PERSONALIZED:
						Timber.d("[AD] Initialize personalized ad");
						e = EventBus.getDefault().getStickyEvent(PlayServicesCheckedEvent.class);
						// Personalized status initializes ads with the flag true, and uses the
						// same 5 s delay before the first check.
						RadioApp.getInstance().getAdManager().initialize(
							PlayerActivity.this,
							true);

						handler.postDelayed (showAdRunnable, 5000L);
						break;
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// A failed update falls back to non-personalized ads, so the loop still starts.
				Timber.d("[AD] Failed to update consent status: %s", errorDescription);
				PlayServicesCheckedEvent e = EventBus.getDefault()
					.getStickyEvent(PlayServicesCheckedEvent.class);
				RadioApp.getInstance().getAdManager().initialize(
					PlayerActivity.this, false);

				handler.postDelayed (showAdRunnable, 5000L);
			}
		};

	/**
	 * Коллбэк, обрабатывающий события опроса пользователя перед показом рекламы.
	 */
	private RadioActionListener adConsentCallback =
		new RadioActionListener() {
			@Override
			public void onTertiaryAction() {
				Timber.d("[AD] Starting non-personalized ads");

				// The non-personalized choice is recorded in ConsentInformation before ads are
				// initialized with the flag false.
				ConsentInformation.getInstance (PlayerActivity.this)
					.setConsentStatus (ConsentStatus.NON_PERSONALIZED);
				PlayServicesCheckedEvent e = EventBus.getDefault()
					.getStickyEvent(PlayServicesCheckedEvent.class);
				RadioApp.getInstance().getAdManager().initialize(PlayerActivity.this, false);

				// Продолжаем запускать обработчики показа рекламы
				handler.postDelayed (showAdRunnable, 5000L);
			}

			@Override
			public void onDismiss() {
				// Dismissing the dialog is treated as consent: PERSONALIZED is stored and ads are
				// initialized with the flag true.
				Timber.d("[AD] Starting personalized ads");

				ConsentInformation.getInstance (PlayerActivity.this)
					.setConsentStatus (ConsentStatus.PERSONALIZED);
				PlayServicesCheckedEvent e = EventBus.getDefault()
					.getStickyEvent(PlayServicesCheckedEvent.class);
				RadioApp.getInstance().getAdManager().initialize(PlayerActivity.this, true);

				// Продолжаем запускать обработчики показа рекламы
				handler.postDelayed (showAdRunnable, 5000L);
			}

			@Override
			public void onSecondaryAction() {
				Timber.d("[AD] Go to in-app purchase flow");
				// Starts the purchase flow for DISABLE_AD. No ad task is scheduled on this path.
				BillingManager.launchPurchaseFlow(PlayerActivity.this, ProductSku.DISABLE_AD);
			}

			@Override
			public void onPrimaryAction() {
				// Starts non-personalized ads without storing a consent status, unlike
				// onTertiaryAction.
				Timber.d("[AD] Starting non-personalized ads");

				PlayServicesCheckedEvent e = EventBus.getDefault()
					.getStickyEvent(PlayServicesCheckedEvent.class);
				RadioApp.getInstance().getAdManager().initialize(PlayerActivity.this, false);

				// Продолжаем запускать обработчики показа рекламы
				handler.postDelayed (showAdRunnable, 5000L);
			}
		};

	//-----------------------------------------------
	// Последовательное отображение рекламного блока
	//-----------------------------------------------

	/**
	 * Хэндлер для показа и скрытия рекламы.
	 */
	private Handler handler = new Handler();

	/**
	 * Задача по показу рекламы.
	 */
	private Runnable showAdRunnable = new Runnable() {
		/**
		 * Периодически проверяем, получено ли уже рекламное предложение и показываем его,
		 * если оно получено.
		 */
		@Override
		public void run() {

			// A boolean resource selects the placement. A true value selects the landscape
			// placement and also hides the track info while the ad is shown.
			boolean useLandscape = getResources().getBoolean(R.bool.use_landscape_ad_in_player);
			AdPlacement placement = useLandscape
				? AdPlacement.PLAYER_LANDSCAPE
				: AdPlacement.PLAYER_PORTRAIT;

			// A null view means no ad has arrived yet.
			View ad = RadioApp.getInstance()
				.getAdManager()
				.getPlayerAdView(null, placement);

			// Рекламное предложение на месте?
			if(ad != null) {
				Timber.d("showAd. Объявление получено, выводим");
				if (adContainer == null)
					adContainer = (ViewGroup) findViewById(R.id.adContainer);

				if (adContainer != null) {
					// Показываем
					adContainer.setVisibility(View.VISIBLE);
					// The ad view stays in the container until hideAdRunnable calls
					// removeAllViews.
					adContainer.addView(ad);

					if (trackInfoContainer == null) {
						trackInfoContainer = (ViewGroup) findViewById(R.id.trackInfoContainer);
					}
					if (useLandscape) {
						trackInfoContainer.setVisibility(View.INVISIBLE);
					}

					// The ad stays on screen for 40 s. If an ad is ready at the first check, it
					// appears at 5 s, is hidden at 45 s, and the next check runs at 65 s.
					handler.postDelayed(hideAdRunnable, 40000L);
				} else {
					// Почему-то не удалось отобразить контейнер рекламы,
					// но надо попробовать снова
					Timber.d("showAd. Не удалось показать объявление, планируем повторный запрос");
					// The check is retried every 5 s until an ad can be placed. Only onStop ends
					// these retries.
					handler.postDelayed(showAdRunnable, 5000L);
				}
			} else {
				// Проверим, получено ли объявление снова через пять секунд
				Timber.d("showAd. Объявление не получено, планируем повторный запрос");
				handler.postDelayed(showAdRunnable, 5000L);
			}
		}
	};

	/**
	 * Убираем блок рекламы с экрана.
	 */
	private Runnable hideAdRunnable = new Runnable() {
		@Override
		public void run() {
			// When no container was ever found, only the reuse reset and the rescheduling below
			// take place.
			if(adContainer != null) {
				Timber.d("hideAd. Скрываем объявление");
				adContainer.removeAllViews();
				adContainer.setVisibility(View.GONE);

				if (trackInfoContainer != null) {
					trackInfoContainer.setVisibility(View.VISIBLE);
				}
			}

			// The next show attempt is always scheduled 20 s after the hide, which keeps the loop
			// going.
			RadioApp.getInstance().getAdManager().clearReusedAd();

			// Ставим в очередь следующий показ
			handler.postDelayed (showAdRunnable, 20000L);
		}
	};

	//-----------------------------------
	// Обработчики событий интерфейса
	//-----------------------------------

	/**
	 * Обработчик нажатий на элементы тулбара.
	 */
	private Toolbar.OnMenuItemClickListener menuItemListener = (MenuItem item) -> {
		// Handled items return true to consume the click. Unknown ids return false.
		switch (item.getItemId()) {
			case R.id.actionSocialShare:
				OwnStationRealm ownStation =
					RadioRepository.findStation(realm, radioId);
				// A missing or invalid station consumes the click and does nothing else.
				if (ownStation == null || !RealmObject.isValid(ownStation)) return true;

				if(loadingView != null) loadingView.setVisibility(View.VISIBLE);

				DynamicLink.Builder rb = FirebaseDynamicLinks.getInstance().createDynamicLink();
				// The link is built from a string resource formatted with the station id.
				rb.setLink(Uri.parse(getString(R.string.dynamic_links_link,
					radioId)));

				rb.setDynamicLinkDomain(getString(R.string.dynamic_links_domain));
				DynamicLink.IosParameters.Builder ip = new DynamicLink.IosParameters.Builder(
					getString(R.string.dynamic_links_app_bundle_id));
				ip.setAppStoreId(getString(R.string.dynamic_links_app_store_id));
				ip.setMinimumVersion(getString(R.string.dynamic_links_ios_min_version));
				rb.setIosParameters(ip.build());

				// Устанавливаем параметры аналитики
				DynamicLink.GoogleAnalyticsParameters.Builder analytics =
					new DynamicLink.GoogleAnalyticsParameters.Builder();
				analytics.setSource(getString(R.string.dynamic_links_source));
				analytics.setMedium(getString(R.string.dynamic_links_medium));
				analytics.setCampaign(getString(R.string.dynamic_links_campaign));
				analytics.setContent(ownStation.getName());
				rb.setGoogleAnalyticsParameters(analytics.build());

				// Параметры превью для соцсетей
				DynamicLink.SocialMetaTagParameters.Builder socialMeta = new DynamicLink.SocialMetaTagParameters.Builder();
				socialMeta.setTitle(ownStation.getName());
				socialMeta.setDescription(ownStation.getDescription());
				socialMeta.setImageUrl(Uri.parse(ownStation.getImageUrl()));
				rb.setSocialMetaTagParameters(socialMeta.build());

				// Параметры для Android
				DynamicLink.AndroidParameters.Builder basicParams =
					new DynamicLink.AndroidParameters.Builder();
				basicParams.setMinimumVersion(getResources().getInteger(R.integer.dynamic_links_android_min_version));
				rb.setAndroidParameters(basicParams.build());

				// The short link is built asynchronously, and ShareListener receives the result.
				rb.buildShortDynamicLink().addOnCompleteListener(new ShareListener (this));
				return true;

			case R.id.action_description: {
				long radioId = this.radioId;
				FragmentManager manager = this.getSupportFragmentManager();
				// The dialog is created only when none with this tag is already showing, which
				// prevents stacked copies.
				if (manager.findFragmentByTag(RadioInfoDialog.TAG) == null) {
					// Create and show the dialog.
					Bundle args = new Bundle();
					args.putLong("ru.fenvalin.yoradio.arg.radio_id", radioId);
					RadioInfoDialog infoDialog = new RadioInfoDialog();
					infoDialog.setArguments(args);
					infoDialog.setCancelable(true);
					infoDialog.show(manager, RadioInfoDialog.TAG);
				}
				return true;
			}

			case R.id.action_toggle_favorite: {
				// Меняем пункт меню "Избранное"
				MenuItem mi =
					(MenuItem) item;
				// The checked state mirrors the current favorite, so the new state is its
				// negation. For example, checked=true removes the station from favorites.
				boolean checked = mi.isChecked();
				updateFavoriteItem (!checked);

				// Обновлям локальное хранилище
				RadioRepository.setFavorite(realm, radioId, !checked, new Realm.Transaction.OnSuccess() {
					@Override
					public void onSuccess() {
						FavoritesWidgetProvider.notifyDataChanged(
							getApplicationContext(),
							AppWidgetManager.getInstance (getApplicationContext()));
					}
				});

				// Сохранение в Firebase
				FirebaseUser user = auth.getCurrentUser ();
				// The change is synced to Firebase only for a signed-in user.
				if(user != null) {
					OwnStationRealm stationRealm = RadioRepository.findStation(realm, radioId);
					// The station's sort value is sent as the listener count, or 0 when the
					// station is missing.
					final int listenersCount =
						(stationRealm != null && RealmObject.isValid(stationRealm))
						? stationRealm.getSort() : 0;

					// Here !checked means the station has just become a favorite.
					if(!checked) {
						FirebaseHelper.saveFavorite(
							user.getUid(),
							radioId,
							listenersCount);
					} else {
						FirebaseHelper.removeFavorite(user.getUid(), radioId);
					}
				}

				return true;
			}

			case R.id.action_send_complaint:
				// A complaint is offered only while playback is in STATE_ERROR. In any other
				// state, or before the controller exists, a snackbar is shown instead.
				if(mediaController != null && mediaController.getPlaybackState().getState()
					== PlaybackStateCompat.STATE_ERROR)
				{
					// The tag lets onStart reattach the callback after recreation. The station id
					// travels as user data under "radio.id".
					new MaterialDialogFragment.Builder(this)
						.title(R.string.dlg_complaint_title)
						.message(Html.fromHtml (getString(
							R.string.dlg_complaint_message)))
						.negativeText(R.string.dlg_complaint_negative)
						.positiveText(R.string.dlg_complaint_positive)
						.tag("TAG_COMPLAINT_ALERT")
						.addUserData("radio.id", radioId)
						.cancelable (true)
						.show ()
						.setCallback (this.complaintCallback);
				} else {
					Snackbar.make(
							findViewById(android.R.id.content),
							R.string.toast_wrong_player_state_for_complaint,
							Snackbar.LENGTH_LONG)
							.show ();
				}
				return true;

			default:
				return false;
		}
	};

	/**
	 * Обработчик кнопок в диалоговом окне.
	 */
	private MaterialDialogFragment.ButtonCallback complaintCallback =
		new MaterialDialogFragment.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialogFragment dialog) {
				super.onPositive(dialog);
				// The id is read from the dialog's user data instead of the field, so it stays the
				// id captured when the dialog was opened.
				long radioId = dialog
					.getLongUserData("radio.id");
				RadioApp.getInstance().sendComplaint(radioId);
			}
		};

	/**
	 * Sets the favorite item's checked state, icon and title. The title names the action a tap
	 * will perform, so a favorite shows the "off" text. Returns this so calls can be chained.
	 */
	private PlayerActivity updateFavoriteItem(boolean favorite) {

		if (toolbar != null) {
			MenuItem mi = toolbar.getMenu().findItem(R.id.action_toggle_favorite);
			if (mi != null) {
				mi.setChecked(favorite);
				mi.setIcon(favorite ?
						R.drawable.vector_favorite_solid :
						R.drawable.vector_favorite_outline);

				mi.setTitle(favorite ?
						R.string.cd_favorites_off :
						R.string.cd_favorites_on);
			}
		}

		return this;
	}

	/**
	 * Показывает размытое фоновое изображение из готовых байтов картинки.
	 */
	void showSubstrateImage(byte[] imageBytes) {
		// Uses the same radius-25 blur and cross-fade as the URL path, and is skipped once the
		// activity is finishing.
		if (backgroundImage != null && !isFinishing())
			glideRequests.asDrawable().load(imageBytes)
				.transform(new BlurTransformation(25))
				.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
				.into(backgroundImage);
	}
}
