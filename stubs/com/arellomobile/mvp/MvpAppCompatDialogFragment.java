// Stand-in for Moxy's MvpAppCompatDialogFragment: binds the dialog's presenters on create, attaches it as their view while started.
package com.arellomobile.mvp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

public class MvpAppCompatDialogFragment extends AppCompatDialogFragment {
    private final MvpDelegate<MvpAppCompatDialogFragment> mvpDelegate = new MvpDelegate<>(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mvpDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mvpDelegate.onAttach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mvpDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        mvpDelegate.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mvpDelegate.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentActivity activity = getActivity();
        // Unlike Moxy, which also destroys presenters when a parent fragment is removed, this stub
        // checks only the dialog and activity.
        if (isRemoving() || activity == null || activity.isFinishing()) {
            mvpDelegate.onDestroy();
        }
    }
}
