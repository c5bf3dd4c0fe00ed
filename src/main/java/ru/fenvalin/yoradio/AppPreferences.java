/*
 * Wraps the app's default SharedPreferences in typed getters and setters, so each setting is read
 * and written under one fixed key. Most keys are resource strings resolved once in the
 * constructor. A few, such as the alarm, equalizer and record-folder entries, are literal strings
 * inside the methods. Every setter writes through an editor with apply, which queues the disk
 * write but updates the in-memory values at once, so a getter called right after sees the new
 * value. A key that was never saved reads as a default chosen separately in each getter.
 */
package ru.fenvalin.yoradio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import ru.fenvalin.yoradio.alarm.Alarm;
import ru.fenvalin.yoradio.auth.Priority;
import ru.fenvalin.yoradio.ui.ViewMode;
import ru.fenvalin.yoradio.ui.fragment.RadioListType;
import timber.log.Timber;

@SuppressWarnings({"unused", "Convert2Diamond"})
public class AppPreferences {

    // Key for the Base64-encoded flag used by getCachedFlag and setCachedFlag. Unlike the other
    // keys, it is derived from the package name rather than taken from resources.
    public final String keyCachedFlag;
    private final String keyAppIntroVersion;
    public final String keyAutoplayOnStart;

    // Keys for player buffer lengths. Their getters take the default from the caller, so no
    // default is fixed in this class.
    public final String keyNetworkBufferLength;
    public final String keyOutBufferLength;

    // In-memory copy of the flag. It stays null until setCachedFlag runs; while it is null,
    // getCachedFlag reads from storage instead.
    private Boolean cachedFlag;
    private final String keyAuthProvider;      // Текущий аккаунт
    private final String keyStreamQuality;     // Качество потока
    // Together with keyHashesJson, holds a JSON string and its timestamp. A timestamp that was
    // never saved reads as 0 and the JSON as null.
    public final String keyHashesTimestamp;

    public final String keyHashesJson;
    // Keys for the rating and review counters and flag. Each reads as 0 or false until it is first
    // written.
    public final String keyRatingCount;
    public final String keyRatingSuccess;
    public final String keyReviewRejects;
    public final String keyStopWhenNoisy;
    public final String keyKeepScreenOn;
    public final String keyUserCountry;
    public final String keyAppearance;
    public final String keyMenuItem;
    public final String keyPlayerVolume;

    // The id reads as 0 when none has been saved.
    public final String keyLastPlayedRadioId;

    public final String keyNoMoreGmsCheck;

    public final String keyVolumeMaxOnStart;


    // Default preferences of the given context, set once in the constructor and shared by every
    // accessor.
    private SharedPreferences prefs;

    // Resolves every resource key before opening the preferences, then registers the listener on
    // them. The context is used only here and is not kept.
    public AppPreferences(Context context, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        context.getString(R.string.pref_key_first_launch);
        context.getString(R.string.pref_key_record_warning_shown);
        keyHashesTimestamp = context.getString(R.string.pref_key_hashes_last_modified_timestamp);
        keyHashesJson = context.getString(R.string.pref_key_hashes_json);
        keyStopWhenNoisy = context.getString(R.string.pref_key_stop_when_noisy);
        keyKeepScreenOn = context.getString(R.string.pref_key_keep_screen_on);
        keyUserCountry = context.getString(R.string.pref_key_user_country);
        keyAppearance = context.getString(R.string.pref_key_appearance);
        keyMenuItem = context.getString(R.string.pref_key_menu_item_id);
        keyPlayerVolume = context.getString(R.string.pref_key_player_volume);
        keyAutoplayOnStart = context.getString(R.string.pref_key_autoplay_on_start);
        keyLastPlayedRadioId = context.getString(R.string.pref_key_last_played_radio_id);
        keyVolumeMaxOnStart = context.getString(R.string.pref_key_volume_max_on_start);
        keyRatingCount = context.getString(R.string.pref_key_rating_count_start_app);
        keyRatingSuccess = context.getString(R.string.pref_key_rating_success);
        keyReviewRejects = context.getString(R.string.pref_key_review_rejects);
        keyNetworkBufferLength = context.getString(R.string.pref_key_player_network_buffer_length);
        keyOutBufferLength = context.getString(R.string.pref_key_player_out_buffer_length);
        keyNoMoreGmsCheck = context.getString(R.string.pref_key_no_more_gms_check);
        // The key is the package name encoded as Base64 without padding or line breaks, so it
        // changes if the package name changes.
        keyCachedFlag = Base64.encodeToString(context.getPackageName().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
        keyAppIntroVersion = context.getString(R.string.pref_key_app_intro_version);
        keyAuthProvider = context.getString(R.string.pref_key_current_auth_provider);
        keyStreamQuality = context.getString(R.string.pref_key_stream_quality);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The listener is registered on the whole preferences store, so it also fires for keys
        // that this class does not name.
        prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    // Uses a literal key; null means no folder has been saved.
    public String getRecordStorageFolder() {
        return prefs.getString("record_storage_folder", null);
    }

    public void setRecordStorageFolder(String folder) {
        prefs.edit().putString("record_storage_folder", folder).apply();
    }

    public void setUserCountry(String country) {
        SharedPreferences.Editor t = prefs.edit();
        t.putString(keyUserCountry, country);
        t.apply();
    }

    /**
     * Получить код страны пользователя
     */
    public String getUserCountry() {
        // Returns an empty string when no country has been saved.
        return prefs.getString(keyUserCountry, "");
    }

    // Stores the constant's name, which getLayoutMode parses back, so renaming a ViewMode constant
    // orphans values already saved.
    public void setLayoutMode(ViewMode mode) {
        SharedPreferences.Editor t = prefs.edit();
        t.putString(keyAppearance, mode.name());
        t.apply();
    }

    @NonNull
    public ViewMode getLayoutMode() {
        // Defaults to GRID. Any stored string that is not a ViewMode constant name makes valueOf
        // throw IllegalArgumentException.
        return ViewMode.valueOf(prefs.getString(keyAppearance, ViewMode.GRID.name()));
    }

    public void setHashesTimestamp(long timestamp) {
        SharedPreferences.Editor t = prefs.edit();
        t.putLong(keyHashesTimestamp, timestamp);
        t.apply();
    }

    public void setHashesJson(String hashesJson) {
        SharedPreferences.Editor t = prefs.edit();
        t.putString(keyHashesJson, hashesJson);
        t.apply();
    }

    public String getHashesJson() {
        return prefs.getString(keyHashesJson, null);
    }

    public long getHashesTimestamp() {
        return prefs.getLong(keyHashesTimestamp, 0);
    }

    // This and getAutoplayOnStart both default to false when never set.
    public boolean getVolumeMaxOnStart() {
        return prefs.getBoolean(keyVolumeMaxOnStart, false);
    }

    public boolean getAutoplayOnStart() {
        return prefs.getBoolean(keyAutoplayOnStart, false);
    }

    /**
     * Получить состояние эквалайзера
     */
    @NonNull
    public ArrayList<Integer> getEqualizerState() {
        // Always returns exactly ten bands, read from keys "equalizer_slider_state0" to
        // "equalizer_slider_state9". A band never saved reads as 10, the screen's zero gain.
        ArrayList<Integer> eqState = new ArrayList<>();
        for (int b = 0; b < 10; b++) {
            eqState.add(prefs.getInt(new StringBuilder().append("equalizer_slider_state").append(Integer.toString(b)).toString(), 10));
        }
        return eqState;
    }

    // The caller's default is used only when no volume has been saved.
    public int getPlayerVolume(int defaultVolume) {
        return prefs.getInt(keyPlayerVolume, defaultVolume);
    }

    public void setPlayerVolume(int progress) {
        SharedPreferences.Editor t = prefs.edit();
        t.putInt(keyPlayerVolume, progress);
        t.apply();
    }

    public long getLastPlayedRadioId() {
        return prefs.getLong(keyLastPlayedRadioId, 0);
    }

    public void setLastPlayedRadioId(long id) {
        SharedPreferences.Editor t = prefs.edit();
        t.putLong(keyLastPlayedRadioId, id);
        t.apply();
    }

    @NonNull
    public Alarm getAlarm() {
        // Each field is read from its own literal key, with a fixed default that applies until
        // setAlarm first runs, for example volume 10000 and stream volume 100.
        Alarm alarm = new Alarm();

        alarm.setEnabled(prefs.getBoolean("alarm_enabled", false));
        alarm.setDescription(prefs.getString("alarm_description", ""));
        alarm.setHour(prefs.getInt("alarm_hour", 0));
        alarm.setMinute(prefs.getInt("alarm_minute", 0));
        alarm.setRepeatable(prefs.getBoolean("alarm_repeatable", false));
        alarm.setRadioId(prefs.getLong("alarm_radioid", 0));
        alarm.setVolume(prefs.getInt("alarm_volume", 10000));
        alarm.setStreamVolume(prefs.getInt("alarm_stream_volume", 100));
        alarm.setVibrate(prefs.getBoolean("alarm_vibrate", false));

        // Day flags are keyed by the plain decimal string of each value in
        // Alarm.MONDAY_START_WEEK, the same keys setAlarm writes. A day with no saved flag reads
        // as disabled.
        int[] days = Alarm.MONDAY_START_WEEK;
        for (int day : days) {
            alarm.setWeekDayEnabled(day, prefs.getBoolean(Integer.toString(day), false));
        }
        return alarm;
    }

    // Writes every field and day flag through one editor, so a single apply commits the whole
    // alarm at once.
    public void setAlarm(Alarm alarm) {
        SharedPreferences.Editor t = prefs.edit();
        t.putBoolean("alarm_enabled", alarm.isEnabled());
        t.putString("alarm_description", alarm.getDescription());
        t.putInt("alarm_hour", alarm.getHour());
        t.putInt("alarm_minute", alarm.getMinute());
        t.putBoolean("alarm_repeatable", alarm.isRepeatable());
        t.putLong("alarm_radioid", alarm.getRadioId());
        t.putInt("alarm_volume", alarm.getVolume());
        t.putInt("alarm_stream_volume", alarm.getStreamVolume());
        t.putBoolean("alarm_vibrate", alarm.isVibrate());

        int[] days = Alarm.MONDAY_START_WEEK;
        for (int day : days) {
            t.putBoolean(Integer.toString(day), alarm.isWeekDayEnabled(day));
        }

        t.apply();
    }

    public boolean getKeepScreenOn() {
        return prefs.getBoolean(keyKeepScreenOn, false);
    }

    @NonNull
    public RadioListType getMenuItem() {
        // Falls back to ALL_RADIO both when nothing is stored and when the stored name is no
        // longer a RadioListType constant.
        RadioListType res = RadioListType.ALL_RADIO;
        try {
            String name = prefs.getString(keyMenuItem, RadioListType.ALL_RADIO.name());
            res = RadioListType.valueOf(name);
        } catch (IllegalArgumentException e) {
            // The bad value is logged and reported to Crashlytics but left in place, so the same
            // report repeats on every call until setMenuItem stores a valid name.
            Timber.e(e, "Недопустимое значение перечисления");
            Crashlytics.logException(new Exception("Недопустимое значение перечисления пунктов меню", e));
        }
        return res;
    }

    public void setMenuItem(RadioListType item) {
        SharedPreferences.Editor t = prefs.edit();
        t.putString(keyMenuItem, item.name());
        t.apply();
    }

    public boolean getRatingSuccess() {
        return prefs.getBoolean(keyRatingSuccess, false);
    }

    public int getRatingCount() {
        return prefs.getInt(keyRatingCount, 0);
    }

    // Overwrites the counter. Any increment has to be computed by the caller from getRatingCount.
    public void setRatingCount(int reviewCount) {
        SharedPreferences.Editor t = prefs.edit();
        t.putInt(keyRatingCount, reviewCount);
        t.apply();
    }

    public void setRatingSuccess(boolean success) {
        SharedPreferences.Editor t = prefs.edit();
        t.putBoolean(keyRatingSuccess, success);
        t.apply();
    }

    public int getReviewRejects() {
        return prefs.getInt(keyReviewRejects, 0);
    }

    public void setReviewRejects(int rejects) {
        prefs.edit().putInt(keyReviewRejects, rejects).apply();
    }

    public boolean getStopWhenNoisy() {
        // Defaults to true, unlike the other boolean settings in this class.
        return prefs.getBoolean(keyStopWhenNoisy, true);
    }

    public boolean getEqualizerEnabled() {
        // Kept under its own literal key apart from the slider values, so the on/off state and the
        // band levels change independently.
        return prefs.getBoolean("equalizer_enabled", false);
    }

    public void setEqualizerEnabled(boolean enabled) {
        prefs.edit().putBoolean("equalizer_enabled", enabled).apply();
    }

    public void setEqualizerState(ArrayList<Integer> state) {
        // Writes one key per list index, each through its own editor and apply. getEqualizerState
        // reads back only indexes 0 to 9, and a shorter list leaves the higher bands at their old
        // values.
        for (int b = 0; b < state.size(); b++) {
            prefs.edit()
                    .putInt(new StringBuilder()
                            .append("equalizer_slider_state")
                            .append(Integer.toString(b))
                            .toString(), state.get(b))
                    .apply();
        }
    }

    /**
     * Получить признак того, что Google Play Services надо больше не проверять
     * @return пользователь запретил проверку
     */
    public boolean getNoMoreGmsCheck() {
        return prefs.getBoolean(keyNoMoreGmsCheck, false);
    }

    /**
     * Установить признак того, что Google Play Services надо больше не проверять
     * @param no Запретить проверку
     */
    public void setNoMoreGmsCheck(boolean no) {
        SharedPreferences.Editor t = prefs.edit();
        t.putBoolean(keyNoMoreGmsCheck, no);
        t.apply();
    }

    // Both buffer getters return the caller's default until the key holds a value; no method in
    // this class writes these keys.
    public int getNetworkBufferLength(int defaultValue) {
        return prefs.getInt(keyNetworkBufferLength, defaultValue);
    }

    public int getOutBufferLength(int defaultValue) {
        return prefs.getInt(keyOutBufferLength, defaultValue);
    }

    // Once setCachedFlag has run, returns the in-memory copy. Before that, each call decodes the
    // stored Base64 text and parses it; parseBoolean gives true only for the text true in any
    // letter case. The decoded value is not stored in cachedFlag, so the decoding repeats on every
    // call.
    public boolean getCachedFlag() {
        if (cachedFlag == null) {
            try {
                String encodedString = prefs.getString(keyCachedFlag, "");
                byte[] decodedBytes = Base64.decode(encodedString, Base64.NO_PADDING | Base64.NO_WRAP);
                String decodedString = new String(decodedBytes);
                return Boolean.parseBoolean(decodedString);
            } catch (Exception e) {
                // A decoding failure is logged as a warning and reads as false instead of
                // propagating.
                Timber.w(e, "Ошибка декодирования строки");
                return false;
            }
        }
        return cachedFlag;
    }

    public void setCachedFlag(boolean flag) {
        // Updates the in-memory copy first, so getCachedFlag returns the new value without
        // touching storage.
        cachedFlag = flag;
        SharedPreferences.Editor t = prefs.edit();
        // Stores the text true or false as Base64 without padding or wrapping, the same form
        // getCachedFlag decodes.
        t.putString(keyCachedFlag, Base64.encodeToString(Boolean.toString(flag).getBytes(), Base64.NO_PADDING | Base64.NO_WRAP));
        t.apply();
    }

    // Reads 0 when no version has been stored.
    public long getAppIntroVersion() {
        return prefs.getLong(keyAppIntroVersion, 0);
    }

    public void setAppIntroVersion(long version) {
        SharedPreferences.Editor t = prefs.edit();
        t.putLong(keyAppIntroVersion, version);
        t.apply();
    }

    public void setAuthProvider(@NonNull String authProvider) {
        prefs.edit().putString(keyAuthProvider, authProvider).apply();
    }

    // Stores the constant's name, which getStreamQuality matches back.
    public void setStreamQuality(Priority priority) {
        prefs.edit().putString(keyStreamQuality, priority.name()).apply();
    }
    public Priority getStreamQuality() {
        // Reads null when nothing is stored. Intrinsics.areEqual compares safely with null, so a
        // null or unknown name matches no constant and, unlike valueOf, throws nothing.
        String name = prefs.getString(keyStreamQuality, null);
        Priority result = null;
        for (Priority priority : Priority.values()) {
            if (Intrinsics.areEqual(priority.name(), name)) {
                result = priority;
                break;
            }
        }
        // Неизвестное или отсутствующее значение заменяется на NORMAL
        return result == null ? Priority.NORMAL : result;
    }
}
