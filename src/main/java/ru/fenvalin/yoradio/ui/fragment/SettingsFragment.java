/*
 * Shows one of two preference pages, common or player, chosen by a string argument. Opening the
 * common page asks the consent library for the current ad-consent status and mirrors it into the
 * personalization checkbox, and ticking that checkbox writes the status back. The reset menu item
 * restores the shown page's values from resource defaults. While resumed, the fragment listens to
 * shared preferences and posts a BassChangeBufferSizeEvent whenever either player buffer length
 * changes.
 */
package ru.fenvalin.yoradio.ui.fragment;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.greenrobot.eventbus.EventBus;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.events.BassChangeBufferSizeEvent;
import ru.fenvalin.yoradio.widget.seekbarpreference.SeekBarPreference;

import timber.log.Timber;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Called back after the consent request from the common page. The box is ticked only for
     * PERSONALIZED; any other status clears it. getString throws IllegalStateException when the
     * fragment has no host, and the catch turns that into a warning.
     */
    private ConsentInfoUpdateListener consentListener =
            new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    if (!isDetached()) {
                        try {
                            ((CheckBoxPreference) SettingsFragment.this.findPreference(getString(R.string.pref_key_ads_personalization)))
                                    .setChecked(consentStatus == ConsentStatus.PERSONALIZED);
                        } catch (IllegalStateException e) {
                            Timber.w(e, "Consent info callback received when fragment detached from host");
                        }
                    }
                }

                // On failure the checkbox keeps its current state.
                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // User's consent status failed to update.
                    Timber.d("[AD] Failed to update consent status: %s", errorDescription);
                }
            };

    /**
     * Needed so the reset item from R.menu.settings is added to the options menu.
     */
    public SettingsFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * With no arguments or an unknown page name, no preferences are added and the screen stays
     * empty. Only an unknown name is logged.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        if (getArguments() != null) {
            String pageName = getArguments().getString(getString(R.string.pref_extra_key));
            if (getString(R.string.pref_extra_common).equals(pageName)) {
                addPreferencesFromResource(R.xml.settings_common);
                // On this screen we always need to update consent info:
                ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
                String[] publisherIds = {getString(R.string.admob_publisher_id)};
                // The answer arrives later in consentListener, after the preferences above exist.
                consentInformation.requestConsentInfoUpdate(publisherIds, consentListener);
            } else if (getString(R.string.pref_extra_player).equals(pageName)) {
                addPreferencesFromResource(R.xml.settings_player);
            } else {
                Timber.e("Нераспознанный раздел настроек page = %s", pageName);
            }
        }
    }

    /**
     * Handles only the personalization checkbox, whose isChecked already holds the new state when
     * this runs. Returning true stops the default handling, and other keys go to the superclass.
     */
    @Override
    @TargetApi(VERSION_CODES.LOLLIPOP)
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference.getKey().equals(getString(R.string.pref_key_ads_personalization))) {
            CheckBoxPreference personalization = (CheckBoxPreference) preference;
                // personalization.isChecked() true stores PERSONALIZED and false stores NON_PERSONALIZED.
                // No other status is written from this screen.
                if(personalization.isChecked()) {
                    ConsentInformation.getInstance(getActivity()).setConsentStatus(ConsentStatus.PERSONALIZED);
                } else {
                    ConsentInformation.getInstance(getActivity()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                }
            return true;
        } else {
            return super.onPreferenceTreeClick(preference);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.settings, menu);
    }

    /**
     * Reset writes only the controls on the page in view. For example, on the player page both
     * buffer seek bars get the integer resource defaults and the common-page checkboxes are
     * untouched. The reset item is reported handled even when the page is unrecognised.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.reset) {
            String pageName = getArguments().getString(getString(R.string.pref_extra_key));
            if (getString(R.string.pref_extra_common).equals(pageName)) {
                // CheckBoxPreference.setChecked also stores the value, so the defaults are saved,
                // not just shown.
                Resources resources = getResources();
                ((CheckBoxPreference) findPreference(getString(R.string.pref_key_stop_when_noisy)))
                        .setChecked(resources.getBoolean(R.bool.default_stop_when_noisy));
                ((CheckBoxPreference) findPreference(getString(R.string.pref_key_keep_screen_on)))
                        .setChecked(resources.getBoolean(R.bool.default_keep_screen_on));
                ((CheckBoxPreference) findPreference(getString(R.string.pref_key_autoplay_on_start)))
                        .setChecked(resources.getBoolean(R.bool.default_autoplay_on_start));
                ((CheckBoxPreference) findPreference(getString(R.string.pref_key_volume_max_on_start)))
                        .setChecked(resources.getBoolean(R.bool.default_volume_max_on_start));
            } else if (getString(R.string.pref_extra_player).equals(pageName)) {
                int networkBufferSize = getResources().getInteger(R.integer.default_network_buffer_size);
                int audioBufferSize = getResources().getInteger(R.integer.default_audio_buffer_size);
                ((SeekBarPreference) findPreference(getString(R.string.pref_key_player_network_buffer_length)))
                        .setCurrentValue(networkBufferSize);
                ((SeekBarPreference) findPreference(getString(R.string.pref_key_player_out_buffer_length)))
                        .setCurrentValue(audioBufferSize);
            } else {
                Timber.e("Нераспознанный разд\u00d8ел настроек, page = %s", pageName);
            }
            return true;
        }

       return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused, so buffer changes made while this screen is not resumed raise
        // no BassChangeBufferSizeEvent.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Pairs with the unregister in onPause, so the fragment is registered once per resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The key can be null when the preferences are cleared; TextUtils.isEmpty filters that out
     * along with "".
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (!TextUtils.isEmpty(key)) {
            // The event carries no values, so a receiver must read the new buffer sizes from the
            // preferences itself.
            String networkBufferSizeKey = getString(R.string.pref_key_player_network_buffer_length);
            String outputBufferSizeKey = getString(R.string.pref_key_player_out_buffer_length);

            // Only the two player buffer keys raise a BassChangeBufferSizeEvent. All other keys are ignored.
            if (networkBufferSizeKey.equals(key) || outputBufferSizeKey.equals(key)) {
                Timber.d("Значения буфера(ов) плеера были изменены");
                EventBus.getDefault().post(new BassChangeBufferSizeEvent());
            }

        }
    }

}
