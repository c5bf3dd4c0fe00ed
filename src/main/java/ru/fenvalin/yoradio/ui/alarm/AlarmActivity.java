package ru.fenvalin.yoradio.ui.alarm;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.alarm.Alarm;

/**
 * Экран будильника. The toolbar carries the on/off switch that the settings fragment binds; the
 * alarm is saved when the screen finishes.
 */
public class AlarmActivity extends AppCompatActivity {

    /**
     * Implemented by the fragments that edit the alarm.
     */
    public interface AlarmProvider {
        Alarm getAlarm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        // The menu is inflated before the fragment looks up its switch.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_title_alarm);
        toolbar.setNavigationIcon(R.drawable.vector_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.alarm_actions);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, new AlarmSettingsFragment())
                    .commit();
        }
    }
}
