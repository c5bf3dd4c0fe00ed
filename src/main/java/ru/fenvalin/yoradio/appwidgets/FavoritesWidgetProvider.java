package ru.fenvalin.yoradio.appwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.ui.RadioActivity;

/**
 * AppWidgetProvider для виджета избранное
 */
public class FavoritesWidgetProvider extends AppWidgetProvider {
  /**
   * Asks every placed favorites widget to refetch its grid. This is what triggers the factory's
   * onDataSetChanged and a fresh station load.
   */
  public static void notifyDataChanged(Context context, AppWidgetManager appWidgetManager){
    int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, FavoritesWidgetProvider.class));
    appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.favoritesGrid);
  }
  
  /**
   * Этот метод вызывается при добавлении виджета на экран. Вызывается только в
   * самый первый раз, когда виджет добавляется на один экран.
   */
  @Override
  public void onEnabled(Context context) {
  }
  
  /**
   * Этот метод вызывается при удалении последнего виджета с экрана.
   */
  @Override
  public void onDisabled(Context context) {
  }
  
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
  
    for (int widgetId : appWidgetIds) {
      // Intent для вызова сервиса
      Intent intent = new Intent(context, FavoritesWidgetRemoteViewsService.class);
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
      // Extras are ignored when intents are compared, so the intent is written into its own data.
      // That makes each widget's adapter intent distinct; otherwise every widget would bind to one
      // shared factory.
      intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
  
      // Создаем RemoteViews сервиса
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_favorites);
      // Associate the list view with this remote views service
      views.setRemoteAdapter(R.id.favoritesGrid, intent);
      // Указываем ID для пустого списка
      views.setEmptyView(R.id.favoritesGrid, R.id.empty);
  
      // Интет для запуска приложения по пустое ячейки
      TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
      stackBuilder.addNextIntentWithParentStack(new Intent(context, RadioActivity.class));
      // The widget id is the request code, so each widget keeps its own pending intent instead of
      // overwriting the previous one.
      PendingIntent runAppIntent = stackBuilder.getPendingIntent(widgetId, PendingIntent.FLAG_UPDATE_CURRENT);
      views.setOnClickPendingIntent(R.id.empty, runAppIntent);
  
      // Интент - шаблон для запуска плейбака
      Intent playIntent = new Intent(context, FavoritesWidgetProvider.class);
      // Включим FLAG_ACTIVITY_NEW_TASK
      playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Fixed request code 1 gives one template shared by all widgets. Each grid cell's fill-in
      // intent supplies the action and the deep link.
      PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      views.setPendingIntentTemplate(R.id.favoritesGrid, playPendingIntent);
  
      // Обновляем виджет
      appWidgetManager.updateAppWidget(widgetId, views);
    }
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // Called first so standard widget broadcasts still reach onUpdate and the other callbacks.
    super.onReceive(context, intent);
  
    String action = intent.getAction();
    if(action != null && action.equals("ru.fenvalin.yoradio.ACTION_PLAY")){
      // The data is the station deep link that the factory's fill-in intent sets on the cell.
      Intent browseIntent = new Intent(Intent.ACTION_VIEW, intent.getData());
      // ограничиваем интент своим пакетом
      browseIntent.setPackage(context.getPackageName());
  
      TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
      // в стек добавляем интент дип линка
      stackBuilder.addNextIntentWithParentStack(browseIntent);
      // и запускаем
      stackBuilder.startActivities();
    }
  }
}
