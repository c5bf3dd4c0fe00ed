/*
 * Stores the chosen station id for each single-station widget in one private preferences file,
 * keyed by widget id.
 */
package ru.fenvalin.yoradio.appwidgets;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Класс доступа к Preferences
 */
public final class WidgetPrefs {
  private static final String PREFS_NAME = "AppWidget1";
  
  private static String prefKey(int widgetId) {
    // This is plain concatenation; for example, widget 17 gives the key "appwidget117".
    return "appwidget1" + widgetId;
  }
  
  
  static void saveRadioId(Context context, int appWidgetId, long radioId) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
    // apply() updates the in-memory preferences at once and writes to disk asynchronously.
    prefs.putLong(prefKey(appWidgetId), radioId).apply();
  }
  
  public static long loadRadioId(Context context, int appWidgetId) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    // Returns 0 when nothing is saved, which callers treat as no station.
    return prefs.getLong(prefKey(appWidgetId), 0);
  }
  
  public static void clearRadioId(Context context, int appWidgetId) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
    prefs.remove(prefKey(appWidgetId)).apply();
  }
}
