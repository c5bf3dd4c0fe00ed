package ru.fenvalin.yoradio.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.async.DownloadDataService;
import ru.fenvalin.yoradio.async.StationStorage;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.UserRepository;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.data.model.Profile;
import ru.fenvalin.yoradio.data.FilterCriteria;
import ru.fenvalin.yoradio.data.model.Station;
import ru.fenvalin.yoradio.events.BoolHolder;
import ru.fenvalin.yoradio.events.Flag;
import ru.fenvalin.yoradio.events.LoadingEvent;
import ru.fenvalin.yoradio.events.PlayServicesCheckedEvent;
import ru.fenvalin.yoradio.events.PlayServicesIssueEvent;
import ru.fenvalin.yoradio.events.SyncTracker;
import ru.fenvalin.yoradio.events.UserHolder;
import ru.fenvalin.yoradio.billing.BillingManager;
import ru.fenvalin.yoradio.billing.ProductSku;
import ru.fenvalin.yoradio.playlist.PlaylistManager;
import ru.fenvalin.yoradio.auth.social.AuthRepository;
import ru.fenvalin.yoradio.auth.social.SocialLogin;
import ru.fenvalin.yoradio.push.PushService;
import ru.fenvalin.yoradio.ui.consent.ConsentDialog;
import ru.fenvalin.yoradio.ui.consent.RadioActionListener;
import ru.fenvalin.yoradio.ui.auth.AuthProviderDialog;
import ru.fenvalin.yoradio.util.PermissionHelper;
import androidx.core.widget.ContentLoadingProgressBar;
import ru.fenvalin.yoradio.widget.MaterialDialogFragment;

import timber.log.Timber;

/**
 * Главная активити приложения.
 */
public class RadioActivity extends MainDrawerActivity {

  private ContentLoadingProgressBar loadingBar;

  View loadingOverlay;
  private Realm realm;
  /**
   * Collects the subscriptions started by this activity and its helpers. They are cancelled in
   * onDestroy only when the activity is finishing, not on recreation.
   */
  CompositeDisposable disposables;

  // Признак того, что запрос на устранение проблем с Play Services уже показан.
  // Нужно для неповторения запроса на устранение проблем
  private boolean resolvingPlayServicesIssue = false;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 is the one given to the resolution intent in gmsDialogCallback. Returning
    // from it clears the flag so a later issue event can show the dialog again, then the check is
    // rerun. Other results go to SocialLogin first and reach super only when it does not claim
    // them.
    if (requestCode == 1) {
      resolvingPlayServicesIssue = false;
      RadioApp.getInstance().checkPlayServices();
      Timber.d("[GPS] Возврат из средства устранения неисправности. "
          + "Запуск повторной проверки...");
    } else if (!SocialLogin.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Инициализирует активити: обрабатывает ссылку из push-уведомления, находит представления,
   * подписывается на события и при необходимости запускает загрузку данных
   *
   * @param savedInstanceState Сохраненное состояние
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_radio);

    disposables = new CompositeDisposable();
    RadioApp app = RadioApp.getInstance();
    realm = Realm.getDefaultInstance();

    // A push link needs both "url" and "url_type" to be non-empty. "inapp" and "web" pick the
    // intent; any other type starts nothing.
    if (getIntent() != null) {

      Bundle extras = getIntent().getExtras();

      if (extras != null) {

        String pushUrl = extras.getString("url", null);
        String pushUrlType = extras.getString("url_type", null);
        if (!TextUtils.isEmpty(pushUrl) && !TextUtils.isEmpty(pushUrlType)) {
          Intent urlIntent = null;
          if ("inapp".equals(pushUrlType)) {
            urlIntent = PushService.createAppViewIntent(pushUrl);
          } else if ("web".equals(pushUrlType)) {
            urlIntent = PushService.createViewIntent(pushUrl);
          }

          if (urlIntent != null) {
            startActivity(urlIntent);
          }
        }
      }
    }

    // Restored before the bus registration below. Registering redelivers the sticky
    // PlayServicesIssueEvent at once, and the flag must already block a second dialog.
    if (savedInstanceState != null) {
      resolvingPlayServicesIssue =
          savedInstanceState.getBoolean("resolvingPlayServicesIssue");
    }

    // установка громкости
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Views are looked up before registering with the bus, because sticky SyncTracker delivery
    // calls setLoadingVisible during registration.
    loadingBar = findViewById(R.id.loadingBar);
    loadingOverlay = findViewById(R.id.cnt_full_loading);

    // исправление цветовой темы для ProgressBar
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      loadingBar.getIndeterminateDrawable()
          .setColorFilter(ContextCompat
                  .getColor(this, R.color.accentColor),
              PorterDuff.Mode.SRC_IN);
      loadingBar.getProgressDrawable()
          .setColorFilter(ContextCompat
                  .getColor(this, R.color.accentColor),
              PorterDuff.Mode.SRC_IN);
    }

    // Registration delivers every sticky event to the handlers below at once, so any of them can
    // run inside onCreate.
    EventBus.getDefault().register(this);

    // запускаем сервис загрузки данных, если нет события о ходе обновления
    if (EventBus
        .getDefault().getStickyEvent(SyncTracker.class) == null) {
      RadioApp.getInstance().startService(new Intent(RadioApp.getInstance(),
          DownloadDataService.class));
    }

    // Выполняем инициализацию синглтона
    app.startAutoplay();

    // Saving the user and loading the profile run only on a fresh start, not after recreation.
    // Both subscribers join disposables, so they are cancelled when the activity finishes.
    if (savedInstanceState == null) {
      FirebaseUser user = AuthRepository.getCurrentUser();
      if (user != null) {
        // Сохраняем текущего пользователя
        Completable saveCompletable = AuthRepository.saveUser(user);
        AuthSubscriber subscriber = new AuthSubscriber(this);
        saveCompletable.subscribe(subscriber);
        disposables.add(subscriber);

        if (!RadioApp.getInstance().isProfileLoaded()) {
          // Загружаем профиль только если он не был загружен
          Maybe<Profile> singleRealm =
              UserRepository.getProfile(user.getUid());
          AdManagerObserver observer = new AdManagerObserver(this);
          singleRealm.subscribe(observer);
          disposables.add(observer);
        }
      }
    }

    SocialLogin.addListener(importListener);
  }

  /**
   * Обработчик события обновления данных. Показывает или скрывает индикатор загрузки и выводит
   * сообщение о результате обновления
   *
   * @param tracker Сообщение обновления данных
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onDataUpdateEvent(final SyncTracker tracker) {
    // Deep links are handled only for FINISHED and UPTODATE, and FINISHED falls through to
    // FINISHED_WITH_ERRORS on purpose.
    switch (tracker.status) {
      case STARTED:
      case FINISHED_USER_COUNTRY:
        setLoadingVisible(true);
        break;
      case FINISHED:
        handleIntent(getIntent());
        // далее как при завершении обновления
      case FINISHED_WITH_ERRORS:
        setLoadingVisible(false);
        // The event is sticky and comes back on every registration. markFinished keeps the result
        // snackbar to one showing per tracker.
        if (!tracker.isFinished()) {
          showMessage(tracker.status == SyncTracker.Status2.FINISHED ?
              R.string.activity_radio_update_updated :
              R.string.activity_radio_update_updated_with_errors, Snackbar.LENGTH_LONG);
          tracker.markFinished();
        }
        break;
      // UPTODATE hides loading without a message and still handles the pending intent.
      case UPTODATE:
        setLoadingVisible(false);
        if (!tracker.isFinished()) {
          tracker.markFinished();
        }
        handleIntent(getIntent());
        break;
      case FAILED:
        setLoadingVisible(false);
        if (!tracker.isFinished()) {
          showMessage(R.string.activity_radio_update_error, Snackbar.LENGTH_LONG);
          tracker.markFinished();
        }
        break;
    }
  }

  /**
   * Обработчик уничтожения активити. При завершении активити отменяет выполняющиеся задачи,
   * отключает наблюдение за событиями и закрывает экземпляр Realm, если он еще не закрыт.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    // The login listener is removed on every destroy, as onCreate adds it again. Other work is
    // cancelled only when finishing; a configuration change skips these steps.
    SocialLogin.removeListener(importListener);
    if (isFinishing()) {
      RadioApp.getInstance().getAdManager().release();

      SocialLogin.onActivityDestroy(this);

      // Отменяем выполняющиеся асинхронные запросы
      disposables.clear();
    }

    RadioApp.getInstance().getAdManager().clearReusedAd();

    // Отключаем регистрацию Event Bus
    EventBus.getDefault().unregister(this);

    // The Realm opened in onCreate is closed on every destroy. Closing it from a thread other than
    // the opening one throws, which is logged rather than crashing.
    try {
      if (!realm.isClosed()) {
        realm.close();
      }
    } catch (Exception e) {
      Timber.e(e,
          "Активити попыталась закрыть экземпляр Realm, открытый в другом потоке");
    }

  }

  private MaterialDialogFragment.ButtonCallback gmsDialogCallback =
      new MaterialDialogFragment.ButtonCallback() {

        @Override
        public void onNegative(MaterialDialogFragment dialog) {
          // Declining clears the flag so a later issue event shows the dialog again.
          resolvingPlayServicesIssue = false;
          RadioApp.getInstance().onPlayServicesChecked(true, false);
        }

        @Override
        public void onNeutral(MaterialDialogFragment dialog) {
          // Same as declining, and the choice to ignore is also stored.
          resolvingPlayServicesIssue = false;
          // игнорируем ошибки
          RadioApp.getInstance().setNoMoreGmsCheck(true);
          RadioApp.getInstance().onPlayServicesChecked(true, false);
        }

        @Override
        public void onPositive(MaterialDialogFragment dialog) {
          // The flag stays set while the resolution screen is open. It is cleared in
          // onActivityResult for request code 1.
          resolvingPlayServicesIssue = true;
          RadioApp.getInstance().onPlayServicesChecked(false, false);
          int errorCode = dialog.getIntUserData("errorCode");
          GoogleApiAvailability googleApi =
              GoogleApiAvailability.getInstance();
          // берем интент устранения ошибки
          PendingIntent pendingIntent = googleApi.getErrorResolutionPendingIntent(RadioActivity.this, errorCode, 1);
          // No screen is started when the error has no resolution intent.
          if (pendingIntent != null) {
            try {
              startIntentSenderForResult(pendingIntent.getIntentSender(), 1, new Intent(), 0, 0,
                  0);
            } catch (IntentSender.SendIntentException e) {
              Timber.e(e,
                  "[GMS] Ошибка отправки интента");
            }
          }
        }
      };

  /**
   * Обрабатывает Sticky событие проблем с сервисами Play Services и показывает диалоговое окно.
   * Окно не выводится повторно, пока пользователь не ответит на него или не вернется из
   * средства устранения проблемы.
   *
   * @param event Событие проблемы с Play Services
   */
  @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN, sticky = true)
  public void onEventMainThread(PlayServicesIssueEvent event) {
    // если текущий диалог уже выведен, то повторять не нужно
    if (resolvingPlayServicesIssue) {
      return;
    }

    // Set before showing so sticky redelivery does not stack a second dialog. It is cleared by the
    // dialog buttons or on return from the resolution screen.
    resolvingPlayServicesIssue = true;
    MaterialDialogFragment dialog = new MaterialDialogFragment.Builder(this)
        .title(R.string.error_gms_issue_title)
        .message(R.string.error_gms_issue_message)
        .addUserData("errorCode", event.getErrorCode())
        .negativeText(R.string.error_gms_issue_negative)
        .positiveText(R.string.error_gms_issue_positive)
        .neutralText(R.string.error_gms_issue_neutral)
        .tag("TAG_GMS_ALERT")
        .show();
    dialog.setCallback(gmsDialogCallback);
  }

  /**
   * Переводит активити в активное состояние. При активации выполняется обработка интента
   *
   * @param intent Новое намерение
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    handleIntent(intent);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Read back in onCreate so the guard survives recreation.
    outState.putBoolean("resolvingPlayServicesIssue", resolvingPlayServicesIssue);
  }

  @Override
  protected void importPlaylist(Uri uri) {
    // The overlay is shown here and hidden in both observer callbacks. Parsed stations are saved
    // in the mapping step before the result reaches the observer.
    if (loadingOverlay != null) {
      loadingOverlay.setVisibility(View.VISIBLE);
    }

    Single loadPlaylist =
        PlaylistManager.INSTANCE.loadPlaylist(this, uri);
    Single singleImport =
        loadPlaylist.flatMap(
            new Function() {
              @Override
              public Object apply(Object value) throws Exception {
                List list = (List) value;
                return StationStorage.saveStations(RadioActivity.this, list);
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    DisposableSingleObserver importObserver =
        new DisposableSingleObserver() {
          @Override
          public void onError(Throwable e) {
            if (loadingOverlay != null) {
              loadingOverlay.setVisibility(View.GONE);
            }
            // Only an unsupported format gets its own message; every other error shows the parse
            // message.
            if (e instanceof PlaylistManager.UnsupportedFormatException) {
              showMessage(R.string.playlist_import_error_unsupported_format, Snackbar.LENGTH_LONG);
            } else if (e instanceof PlaylistManager.MissingNameException) {
              showMessage(R.string.playlist_import_error_parse, Snackbar.LENGTH_LONG);
            } else if (e instanceof PlaylistManager.WrappedException) {
              showMessage(R.string.playlist_import_error_parse, Snackbar.LENGTH_LONG);
            } else {
              showMessage(R.string.playlist_import_error_parse, Snackbar.LENGTH_LONG);
            }
            Timber.w(e,
                "Ошибка парсинга плей листа");
          }

          @Override
          public void onSuccess(Object value) {
            if (loadingOverlay != null) {
              loadingOverlay.setVisibility(View.GONE);
            }
            showMessage(R.string.playlist_import_success, Snackbar.LENGTH_LONG);
            showMyRadio();
          }
        };
    singleImport.subscribe(importObserver);
    // Joined to disposables so the import is cancelled when the activity finishes.
    disposables.add(importObserver);
  }

  @Override
  protected void openPlaylist(DocumentFile uri) {
    // The format dialog is shown from a task posted to the main looper, not inline.
    new Handler(Looper.getMainLooper()).post(new ExportFormatRunnable(this, uri));
  }

  /**
   * Разбирает входящее намерение в поисках идентификатора радио или страны. При наличии
   * корректного идентификатора вызывается поиск по заданному идентификатору, в результате чего
   * отображается найденное радио или страна. Ссылка на файл запускает импорт плей листа. После
   * обработки действие интента сбрасывается, чтобы не обрабатывать его повторно.
   *
   * @param i Намерение, являющееся входящим
   */
  private void handleIntent(Intent i) {
    if (i != null) {
      final String action = i.getAction();
      final String dataString = i.getDataString();

      // Only VIEW intents with data are handled. The action is cleared afterwards, so sticky
      // SyncTracker redelivery or recreation does not open the link or import the file again.
      if (Intent.ACTION_VIEW.equals(action) && (dataString != null)) {
        // Only the link is lowercased for the prefix test, so the scheme string must already be
        // lowercase.
        if (dataString.toLowerCase()
            .startsWith(getString(R.string.app_indexing_global_scheme))) {

          Timber.i("Вызов по ссылке %s", dataString);
          try {
            // Checks run in the order all radio, country, radio, and the first permitted path
            // wins. An id is the text after the last slash: ".../42" gives 42. A trailing slash or
            // a non-numeric tail throws NumberFormatException, which is logged and opens nothing.
            if (PermissionHelper.isAllRadioPathPermitted(this, dataString)) {
              resetToAllRadio();
            } else if (PermissionHelper.isCountryPathPermitted(this, dataString)) {
              // читаем идентификатор страны
              long countryId = Long.valueOf(
                  dataString.substring(dataString.lastIndexOf("/") + 1));
              openCountryById(countryId);
            } else if (PermissionHelper.isRadioPathPermitted(this, dataString)) {

              String randomRadioPath = getString(R.string.app_indexing_path_random_radio);
              String dataLastSegment = Uri.parse(dataString).getLastPathSegment();

              // Random radio is matched on the last path segment; any other tail is parsed as a
              // radio id.
              if (dataLastSegment.equals(randomRadioPath)) {
                openRandomRadio();
              } else {
                // пробуем прочитать идентификатор радио
                long radioId = Long.valueOf(
                    dataString.substring(dataString.lastIndexOf("/") + 1));
                openRadioById(radioId);
              }
            } else {
              Timber.e(
                  "Не обработанная Deep Link: %s", dataString);
            }
          } catch (NumberFormatException e) {
            Timber.e(e,
                "Не удалось привести аргумент к числовому идентифиикатору, data = %s", dataString);
          } catch (Exception e) {
            Timber.e(e, "Не известная ошибка %s",
                dataString);
          }
        } else if (dataString.toLowerCase().startsWith("file")) {
          // Importing a file requires a signed-in user; otherwise only an info dialog is shown.
          if (AuthRepository.getCurrentUser() != null) {

            Uri data = i.getData();
            new Handler(Looper.getMainLooper()).post(new ImportPlaylistRunnable(this, data));
          } else {
            new MaterialDialogFragment.Builder(this)
                .message(R.string.info_alert_message_import_playlist)
                .positiveText(R.string.info_alert_positive)
                .show();
          }
        }

        i.setAction(null);
      }
    }
  }

  private void setLoadingVisible(boolean visible) {
    if (loadingBar != null) {
      if (visible) {
        loadingBar.show();
      } else {
        loadingBar.hide();
      }
    }
  }

  /**
   * Находит радио по заданному идентификатору. В случае успеха вызывается плеер для заданного
   * радио, в противном случае радио не меняется.
   *
   * @param radioId Идентификатор радио для поиска
   */
  private void openRadioById(long radioId) {
    OwnStationRealm radio = RadioRepository.findRadioById(realm, radioId);

    // An unknown id opens nothing and the current radio stays.
    if (radio != null && RealmObject.isValid(radio)) {
      Intent intent = new Intent(RadioActivity.this, PlayerActivity.class);
      intent.putExtra("ru.fenvalin.yoradio.extra.radio_id", radioId);
      RadioActivity.this.startActivity(intent);
    }
  }

  @Override
  protected void showMessage(int messageRes, int duration) {
    Snackbar.make(getContentView(), messageRes, duration).show();
  }

  private void openRandomRadio() {
    long start = System.currentTimeMillis();
    RealmQuery<OwnStationRealm> query = realm.where(OwnStationRealm.class);
    RealmResults<OwnStationRealm> result = query.findAll();
    Number maxValue = result.max("id");
    Random random = new Random();
    OwnStationRealm station;
    do {
      RealmQuery<OwnStationRealm> req = result.where();
      // Ids are drawn from 1 to the largest stored id. With a maximum of 50, nextInt(50) gives
      // 0..49 and adding one gives 1..50. An id with no station is redrawn until a stored one is
      // hit, so gaps cost extra queries; the time spent is logged.
      req.equalTo("id", random.nextInt(maxValue.intValue()) + 1);
      station = req.findFirst();
    } while (station == null);
    long diff = System.currentTimeMillis() - start;
    Timber.d("getRandom: %d ms", diff);
    if (RealmObject.isValid(station)) {
      Intent intent = new Intent(RadioActivity.this, PlayerActivity.class);
      intent.putExtra("ru.fenvalin.yoradio.extra.radio_id", station.getId());
      RadioActivity.this.startActivity(intent);
    }
  }

  /**
   * Находит страну по заданному идентификатору. В случае успешного поиска сбрасывает список на все
   * радио и отправляет запрос на поиск по найденной стране. В противном случае в лог выводится
   * сообщение о неудачном поиске
   *
   * @param countryId Идентификатор страны для поиска
   */
  private void openCountryById(long countryId) {
    Station country = RadioRepository.findCountryById(realm, countryId);

    // The list is reset to all radio before the country request is posted, so the country filter
    // applies to the full list.
    if (country != null && RealmObject.isValid(country)) {
      // сбрасываем на все радио
      resetToAllRadio();
      // отправляем запрос на поиск по стране и жанрам
      LoadingEvent event = new LoadingEvent(
          new FilterCriteria(countryId, new long[]{-1}, null));
      EventBus.getDefault().post(event);
    } else {
      Timber.w("Попытка установить не существующую страну, id = %d",
          countryId);
    }
  }

  @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN, sticky = true)
  public void onEventMainThread(final BoolHolder event) {
    Timber.d("[AD] AdControlEvent.adVisible=%b", event.value);

    // Only showing ads goes through consent; false just hides them.
    if (event.value) {
      ConsentDialog dialog =
          (ConsentDialog) getSupportFragmentManager().findFragmentByTag("consent");
      // A consent dialog restored after recreation still holds the old instance's listener. It is
      // rebound here instead of showing another dialog.
      if (dialog != null) {
        // Заменяем Listener у уже выведенного окна
        dialog.setListener(consentDialogListener);
      } else {
        // если окно не выведено, то запрашиваем статус согласия пользователя

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        // The answer arrives in consentInfoListener.
        consentInformation.requestConsentInfoUpdate(
            new String[]{getString(R.string.admob_publisher_id)}, consentInfoListener);
      }
    } else {
      RadioApp.getInstance().getAdManager().clearCache();
    }
  }

  /**
   * Обработчик проверки Google Play Services. При доступности сервисов включает взаимодействие
   * с ними для авторизации.
   *
   * @param event событие о результате проверки доступности Google Play Services
   */
  @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN, sticky = true)
  public void onPlayServicesCheckedEvent(PlayServicesCheckedEvent event) {
    // если доступны, то включаем проверку авторизации
    if (event.isAvailable()) {
      SocialLogin.onActivityResume(this);
    }
  }

  /**
   * Обработчик запроса на вход в аккаунт или выход из него.
   *
   * @param event Событие, сообщающее о состоянии флага
   */
  @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN, sticky = true)
  public void onEventMainThread(Flag event) {
    // если истина, выводим выбор способа авторизации. Иначе выходим из аккаунта
    if (event.getEnabled()) {

      // An existing dialog found by tag is reused so redelivery does not stack dialogs. The result
      // handler is rebound to this instance either way.
      Fragment alert =
          getSupportFragmentManager().findFragmentByTag("ru.fenvalin.yoradio.AuthProviderAlert");

      if (alert == null) {
        alert = new AuthProviderDialog();
        ((AuthProviderDialog) alert).show(getSupportFragmentManager(),
            "ru.fenvalin.yoradio.AuthProviderAlert");
      }

      AuthProviderDialog dialog = (AuthProviderDialog) alert;
      dialog.setOnProviderSelected(
          new SignInResultHandler(this));
    } else {
      // Order on sign-out: account first, then social sessions, then the user change is posted and
      // the stored user id is cleared.
      AuthRepository.signOut();
      SocialLogin.logoutAll();
      // отправляем событие о смене пользователя
      UserHolder event2 = new UserHolder(AuthRepository.getCurrentUser());
      EventBus.getDefault().post(event2);
      RadioApp.getInstance().setUserId(null);
    }
  }

  /**
   * Обработчик Consent Manager. Управляет показом рекламы.
   */
  private ConsentInfoUpdateListener consentInfoListener =
      new ConsentInfoUpdateListener() {
        @Override
        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
          // PERSONALIZED and NON_PERSONALIZED load ads at once with the matching flag.
          switch (consentStatus) {
            case PERSONALIZED: {
              Timber.d(
                  "[AD] Initialize personalized ad");

              PlayServicesCheckedEvent event =
                  EventBus.getDefault().getStickyEvent(PlayServicesCheckedEvent.class);

              // Инициализируем менеджер управления рекламой, передавая ему статус
              // Consent Information
              RadioApp.getInstance().getAdManager().initialize(RadioActivity.this, true);
              break;
            }
            case NON_PERSONALIZED: {
              Timber.d(
                  "[AD] Initialize non-personalized ad");

              PlayServicesCheckedEvent event =
                  EventBus.getDefault().getStickyEvent(
                      PlayServicesCheckedEvent.class);

              // Инициализируем менеджер управления рекламой, передавая ему статус
              // Consent Information
              RadioApp.getInstance().getAdManager().initialize(RadioActivity.this, false);
              break;
            }
            // UNKNOWN asks the user only when the consent check passes; otherwise this path loads
            // no ads.
            case UNKNOWN:
              // Запрашиваем пользователя о полномочиях на персонализированную рекламу
              if (ConsentInformation.getInstance(
                  RadioActivity.this).isRequestLocationInEeaOrUnknown()) {
                Timber.d("[AD] Need to request consent from user");
                FragmentManager fm = RadioActivity.this.getSupportFragmentManager();

                // Showing a dialog after the state is saved throws IllegalStateException. It is
                // logged and no dialog appears.
                try {
                  ConsentDialog dialog = new ConsentDialog();
                  dialog.show(fm, "consent");

                  // Задаем слушателя получения согласия
                  dialog.setListener(consentDialogListener);
                } catch (IllegalStateException e) {
                  Timber.w(e,
                      "Коллбэк с ConsentStatus получен в момент завершения активити");
                }
              }

              break;
            default:
              break;
          }
        }

        @Override
        public void onFailedToUpdateConsentInfo(String errorDescription) {
          Timber.d(
              "[AD] Failed to update consent status: %s", errorDescription);

          // A failed update falls back to non-personalized ads.
          PlayServicesCheckedEvent event =
              EventBus.getDefault().getStickyEvent(
                  PlayServicesCheckedEvent.class);
          // Запускаем неперсонализированную рекламу

          RadioApp.getInstance().getAdManager().initialize(RadioActivity.this, false);
        }
      };

  /**
   * Обработчик выбора пользователя в диалоге согласия на персонализированную рекламу.
   *
   * @see ru.fenvalin.yoradio.ui.consent.ConsentDialog
   */
  private RadioActionListener consentDialogListener = new RadioActionListener() {
    // Loads non-personalized ads without storing a consent status.
    @Override
    public void onPrimaryAction() {
      Timber.d(
          "[AD] Starting non-personalized ads");

      Bundle bundle = new Bundle();

      bundle.putString("action", "cancel");

      FirebaseAnalytics.getInstance(RadioActivity.this)
          .logEvent("gdpr_consent", bundle);

      PlayServicesCheckedEvent checkedEvent =
          EventBus.getDefault().getStickyEvent(PlayServicesCheckedEvent.class);

      // Инициализируем менеджер управления рекламой, передавая ему статус
      // Consent Information
      RadioApp.getInstance().getAdManager().initialize(RadioActivity.this, false);
    }

    // Starts the ad-removal purchase and loads no ads here.
    @Override
    public void onSecondaryAction() {
      Timber.d("[AD] Go to in-app purchase flow");

      Bundle bundle = new Bundle();

      bundle.putString("action", "disable ad");

      FirebaseAnalytics.getInstance(RadioActivity.this)
          .logEvent("gdpr_consent", bundle);
      BillingManager.launchPurchaseFlow(RadioActivity.this, ProductSku.DISABLE_AD);
    }

    // Stores NON_PERSONALIZED before loading non-personalized ads.
    @Override
    public void onTertiaryAction() {
      Timber.d(
          "[AD] Starting non-personalized ads");

      Bundle bundle = new Bundle();

      bundle.putString("action", "disagree");

      FirebaseAnalytics.getInstance(RadioActivity.this)
          .logEvent("gdpr_consent", bundle);

      // Устанавливаем статус неперсонализированной рекламы
      ConsentInformation.getInstance(RadioActivity.this)
          .setConsentStatus(ConsentStatus.NON_PERSONALIZED);

      PlayServicesCheckedEvent checkedEvent =
          EventBus.getDefault().getStickyEvent(PlayServicesCheckedEvent.class);

      // Инициализируем менеджер управления рекламой, передавая ему статус
      // Consent Information
      RadioApp.getInstance().getAdManager().initialize(RadioActivity.this, false);
    }

    // Dismissing the dialog counts as agreement: PERSONALIZED is stored and personalized ads load.
    @Override
    public void onDismiss() {
      Timber.d("[AD] Starting personalized ads");

      Bundle bundle = new Bundle();

      bundle.putString("action", "agree");

      FirebaseAnalytics.getInstance(RadioActivity.this)
          .logEvent("gdpr_consent", bundle);

      // Устанавливаем статус персонализированной рекламы
      ConsentInformation.getInstance(RadioActivity.this)
          .setConsentStatus(ConsentStatus.PERSONALIZED);

      PlayServicesCheckedEvent checkedEvent =
          EventBus.getDefault().getStickyEvent(PlayServicesCheckedEvent.class);

      // Инициализируем менеджер управления рекламой, передавая ему статус
      // Consent Information
      RadioApp.getInstance().getAdManager().initialize(RadioActivity.this, true);
    }
  };

  /**
   * Слушатель авторизации
   */
  private final SocialLogin.SocialLoginListener importListener =
      new SocialLogin.SocialLoginListener() {
        @Override
        public void onSuccess(SocialLogin.SocialProvider provider, String accessToken,
            String accessSecret) {
          if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.VISIBLE);
          }

          // The sign-in subscription joins disposables so it is cancelled when the activity
          // finishes.
          DisposableSingleObserver d =
              AuthRepository.signInWithToken(
                  provider, accessToken, accessSecret).subscribeWith(
                  new SignInObserver(RadioActivity.this, provider));

          disposables.add(d);
        }

        @Override
        public void onError(SocialLogin.SocialProvider provider, Throwable error) {
          Snackbar.make(getContentView(), error.getMessage(), Snackbar.LENGTH_SHORT).show();
          Timber.e(error);
        }
      };

  /**
   * Snackbars anchor to the first child of R.id.content. They fall back to the root content view
   * when that container is missing or empty.
   */
  final View getContentView() {
    ViewGroup content = findViewById(R.id.content);
    if (content != null && content.getChildCount() > 0) {
      return content.getChildAt(0);
    }

    return findViewById(android.R.id.content);
  }
}
