/*
 * Shows a SleepTimerFragment as the activity's whole content.
 */
package ru.fenvalin.yoradio.sleeptimer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Экран таймера сна
 */
public class SleepActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // a second add would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SleepTimerFragment())
                    .commit();
        }
    }
}
