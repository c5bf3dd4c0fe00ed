// Stand-in for Moxy's MvpAppCompatActivity: binds the activity's presenters on create, attaches it as their view while started.
package com.arellomobile.mvp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MvpAppCompatActivity extends AppCompatActivity {
    private final MvpDelegate<MvpAppCompatActivity> mvpDelegate = new MvpDelegate<>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mvpDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mvpDelegate.onAttach();
    }

    /**
     * Unlike Moxy, which also detaches the views here, this stub keeps them attached until onStop.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mvpDelegate.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mvpDelegate.onDetach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mvpDelegate.onDestroyView();
        if (isFinishing()) {
            mvpDelegate.onDestroy();
        }
    }
}
