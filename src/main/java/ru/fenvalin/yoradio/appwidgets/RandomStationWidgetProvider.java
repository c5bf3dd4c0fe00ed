/*
 * Sets up the random-station widget. Every instance gets one button that opens the app's
 * random-station deep link through a back stack built from the target activity's parents.
 */
package ru.fenvalin.yoradio.appwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import ru.fenvalin.yoradio.R;

/**
 * AppWidgetProvider для виджета воспроизведения произвольной станции
 */
public class RandomStationWidgetProvider extends AppWidgetProvider {
  
  @Override
  public void onEnabled(Context context) {}
  
  @Override
  public void onDisabled(Context context) {}
  
  @Override
  public void onUpdate(Context context,
                       AppWidgetManager appWidgetManager,
                       int[] appWidgetIds) {
    
    for (int widgetId : appWidgetIds) {
      // дип линк на случайную станцию
      String fullPath = context.getString(R.string.app_indexing_path_radio);
      // The path keeps the radio path resource up to its last '/' and appends the random-station
      // segment resource. The radio resource must contain a '/'.
      Uri deepLink = new Uri.Builder().scheme(context.getString(R.string.app_indexing_global_scheme))
            .authority(context.getString(R.string.app_indexing_global_host))
            .path(fullPath.substring(0, fullPath.lastIndexOf('/')))
            .appendPath(context.getString(R.string.app_indexing_path_random_radio))
            .build();
  
      // setPackage below limits the view intent to this app's own handlers for the link.
      Intent intent = new Intent(Intent.ACTION_VIEW, deepLink);
      // ограничиваем интент своим пакетом
      intent.setPackage(context.getPackageName());
      TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
      stackBuilder.addNextIntentWithParentStack(intent);
      // All instances share request code 3. Since each builds the same intent, FLAG_UPDATE_CURRENT
      // just refreshes one shared PendingIntent.
      PendingIntent pendingIntent = stackBuilder.getPendingIntent(3, PendingIntent.FLAG_UPDATE_CURRENT);
      
      // Get the layout
      RemoteViews widgetViews = new RemoteViews(
            context.getPackageName(),
            R.layout.appwidget_random
      );
      widgetViews.setOnClickPendingIntent(R.id.playRandomButton, pendingIntent);
  
      appWidgetManager.updateAppWidget(widgetId, widgetViews);
    }
  }
}
