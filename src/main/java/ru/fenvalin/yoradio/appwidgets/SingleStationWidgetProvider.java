/*
 * Builds the single-station widget from the station id saved for each widget. That id decides the
 * title, the logo, a play/stop broadcast, and a logo tap that opens the station's deep link. A
 * media controller callback, when it runs, rewrites the track title and button icon from the
 * current playback and pushes the views again. Play taps come back to onReceive, which hands the
 * id to PlayToggleCallback. Deleting a widget removes its saved id.
 */
package ru.fenvalin.yoradio.appwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import io.realm.Realm;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.data.RadioRepository;
import ru.fenvalin.yoradio.data.model.OwnStationRealm;
import ru.fenvalin.yoradio.player.ControllerReadyListener;

/**
 * AppWidgetProvider для виджета воспроизведения одной станции
 */
public class SingleStationWidgetProvider extends AppWidgetProvider {
  /**
   * Broadcast action for the play button, matched in onReceive.
   */
  private static final String ACTION_PLAY = "ru.fenvalin.yoradio.appwidgets.ACTION_PLAY";
  public static final String ARG_RADIO_ID = "ru.fenvalin.yoradio.appwidgets.ARG_RADIO_ID";
  
  @Override
  public void onEnabled(Context context) {}
  
  @Override
  public void onDisabled(Context context) {}
  
  /**
   * Refreshes every placed instance of this widget by the same path that onUpdate uses.
   */
  public static void updateAll(Context context, AppWidgetManager appWidgetManager) {
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SingleStationWidgetProvider.class));
    for (int widgetId : appWidgetIds) {
      updateWidget(context, appWidgetManager, widgetId);
    }
  }
  
  @Override
  public void onUpdate(Context context,
                       AppWidgetManager appWidgetManager,
                       int[] appWidgetIds) {
    
    for (int widgetId : appWidgetIds) {
      updateWidget(context, appWidgetManager, widgetId);
    }
  }
  
  public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
    // The id is 0 when the widget has no saved station. The views are still built, but onReceive
    // ignores the play broadcast for 0.
    long radioId = WidgetPrefs.loadRadioId(context, widgetId);
  
    // Get the layout
    RemoteViews widgetViews = new RemoteViews(
          context.getPackageName(),
          R.layout.appwidget_single
    );
  
    // делаем кнопку плей/пауза
    Intent intent = new Intent(ACTION_PLAY);
    intent.setClass(context, SingleStationWidgetProvider.class);
    intent.putExtra(ARG_RADIO_ID, radioId);
    // The request code is the widget id. PendingIntents that differ only in extras count as one,
    // so without this, FLAG_UPDATE_CURRENT would overwrite every widget's radio id with the last
    // one built.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    widgetViews.setOnClickPendingIntent(R.id.playButton, pendingIntent);
  
    // делаем клики по картинке
    // создаем дип линк на радиостанцию
    String fullPath = context.getString(R.string.app_indexing_path_radio);
    Uri deepLink = new Uri.Builder().scheme(context.getString(R.string.app_indexing_global_scheme))
          .authority(context.getString(R.string.app_indexing_global_host))
          .path(fullPath.substring(0, fullPath.lastIndexOf('/')))
          .appendPath(String.valueOf(radioId))
          .build();
  
    Intent browseIntent = new Intent(Intent.ACTION_VIEW, deepLink);
    // ограничиваем интент своим пакетом
    browseIntent.setPackage(context.getPackageName());
  
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    // в стек добавляем интент дип линка
    stackBuilder.addNextIntentWithParentStack(browseIntent);
    // This is also keyed by widget id, so each widget keeps its own deep link.
    PendingIntent pendingImageIntent = stackBuilder.getPendingIntent(widgetId, PendingIntent.FLAG_UPDATE_CURRENT);
    widgetViews.setOnClickPendingIntent(R.id.radioLogo, pendingImageIntent);
    
    // Теперь прочитаем из БД
    Realm realm = Realm.getDefaultInstance();
    OwnStationRealm station = RadioRepository.findStation(realm, radioId);
    // When no station is found, the widget gets only the click handlers and keeps the layout's own
    // title, logo and icon.
    if (station != null) {
      widgetViews.setTextViewText(R.id.radioTitle, station.getName());
      
      // The target pushes the loaded bitmap into radioLogo of this widget once Glide delivers it.
      com.bumptech.glide.request.target.AppWidgetTarget target = new com.bumptech.glide.request.target.AppWidgetTarget(context, R.id.radioLogo, widgetViews, widgetId);
      
      com.vk.sdk.SdkUtils.getAppComponent(context)
            .asBitmap()
            .load(station.getImageUrl())
            .into(target);
  
      // The listener edits widgetViews in place and sends them again with the track title and
      // button icon it has set.
      RadioApp.getInstance().connectMediaBrowser(new ControllerReadyListener() {
        @Override
        public void onControllerReady(MediaControllerCompat controller) {
          // а теперь выясним что текущии трэк для радиостанцци
          MediaMetadataCompat meta = controller.getMetadata();
          
          // а выясним мы это все при помощи радиоИД:
          long curRadioId = com.vk.sdk.SdkUtils.getRadioId(meta);
  
          int state = controller.getPlaybackState().getState();
          // если сейчас играет другая станция
          if (curRadioId == 0 || curRadioId != radioId) {
            widgetViews.setTextViewText(R.id.trackTitle, "");
            widgetViews.setImageViewResource(R.id.playButton, R.drawable.vector_play);
          } else {
            widgetViews.setTextViewText(R.id.trackTitle, meta.getDescription().getTitle());
  
            // узнаем состояние Плей\Пауза
            if (state != PlaybackStateCompat.STATE_STOPPED && state != PlaybackStateCompat.STATE_ERROR) {
              widgetViews.setImageViewResource(R.id.playButton, R.drawable.vector_stop);
            } else {
              widgetViews.setImageViewResource(R.id.playButton, R.drawable.vector_play);
            }
          }
          // This second push carries the track title and icon. Without it, the widget keeps what
          // the earlier push showed.
          appWidgetManager.updateAppWidget(widgetId, widgetViews);
        }
      });
    }
  
    // The callback reads only radioId and widgetViews, nothing from this Realm, and the station
    // fields were read above.
    realm.close();
  
    // Обновляем виджет
    appWidgetManager.updateAppWidget(widgetId, widgetViews);
  }
  
  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    // super only dispatches; the loop below removes each deleted widget's saved station so its
    // preference key does not outlive it.
    super.onDeleted(context, appWidgetIds);
    
    for (int appWidgetId : appWidgetIds){
      WidgetPrefs.clearRadioId(context, appWidgetId);
    }
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // super handles the standard widget broadcasts (update, delete, enable) and calls the methods
    // above.
    super.onReceive(context, intent);
    
    String action = intent.getAction();
    if(action == null) return;
    switch (action) {
      case ACTION_PLAY:
        // A missing extra yields -1. The value 0 is what an unconfigured widget stores, and it is
        // rejected below.
        long radioId = intent.getLongExtra(ARG_RADIO_ID, -1);
  
        // станция для виджета не выбрана
        if(radioId == 0) return;
  
        // и выполняем проигрывание\остановку радио
        RadioApp.getInstance().connectMediaBrowser(new PlayToggleCallback(this, radioId));
    }
    
  }
}
