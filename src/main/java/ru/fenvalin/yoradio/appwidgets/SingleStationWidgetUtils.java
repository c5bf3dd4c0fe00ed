/*
 * Keeps one radio id per home-screen widget in the "AppWidget1" preferences file, each stored as a
 * long under a key built from a fixed prefix and the widget id, so save, load and delete for the
 * same widget all hit one entry.
 */
package ru.fenvalin.yoradio.appwidgets;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;

public final class SingleStationWidgetUtils {
    private static final String PREFS_NAME = "AppWidget1";
    private static final String PREF_PREFIX_KEY = "appwidget1";

    static void saveRadioIdForWidget(@NonNull Context context, int appWidgetId, long radioId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        // apply() writes to disk in the background, but a following load already sees the new
        // value.
        prefs.putLong(makeKeyName(appWidgetId), radioId).apply();
    }

    public static long loadRadioIdForWidget(@NonNull Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // Returns 0 when nothing was saved for this widget, so a stored id of 0 looks the same as
        // no id.
        return prefs.getLong(makeKeyName(appWidgetId), 0);
    }

    public static void deleteRadioIdForWidget(@NonNull Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.remove(makeKeyName(appWidgetId)).apply();
    }

    private static String makeKeyName(int widgetId) {
        // For example, widget id 17 gives the key "appwidget117".
        return PREF_PREFIX_KEY + widgetId;
    }
}
