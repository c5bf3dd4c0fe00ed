/*
 * Each page switch builds a new SettingsFragment, puts the page string under the pref_extra_key
 * string in its arguments and replaces the fragment in the content container. Position 0 maps to
 * the common page, and any other position maps to the player page.
 */
package ru.fenvalin.yoradio.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.ui.fragment.SettingsFragment;

/**
 * Hosts SettingsFragment. The tabs pick its page, common or player, through the pref_extra_key
 * argument.
 */
public class SettingsActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(this);
        // On recreation the fragment manager restores the last shown page, so the common page is
        // set up only on first creation.
        if (savedInstanceState == null) {
            showPage(R.string.pref_extra_common);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showPage(tab.getPosition() == 0 ? R.string.pref_extra_common : R.string.pref_extra_player);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void showPage(int page) {
        Bundle args = new Bundle();
        args.putString(getString(R.string.pref_extra_key), getString(page));
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        // Replace rather than add, so only one page fragment stays in the container after any
        // number of tab switches.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }
}
