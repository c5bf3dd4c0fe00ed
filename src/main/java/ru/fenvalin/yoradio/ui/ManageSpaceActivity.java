package ru.fenvalin.yoradio.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.ui.fragment.ManageSpaceFragment;

/**
 * Экран «Управление местом», который система открывает из настроек приложения.
 */
public class ManageSpaceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);
        // The fragment is retained, so after a recreation it is already there.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, new ManageSpaceFragment(), ManageSpaceFragment.TAG)
                    .commit();
        }
    }
}
