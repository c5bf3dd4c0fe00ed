/*
 * Runs when the bottom sheet dialog is shown and sets its sheet so it cannot be swiped away and
 * opens at the height of the given content view.
 */
package ru.fenvalin.yoradio.ui.playlist;

import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import ru.fenvalin.yoradio.R;

final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    final BottomSheetDialog bottomSheetDialog;
    final View rootView;

    @Override
    public final void onShow(DialogInterface it) {
        // The sheet container is looked up by this id in the dialog; if it is absent nothing is
        // changed.
        FrameLayout bottomSheet = (FrameLayout)bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setHideable(false);
            View vRoot = rootView;
            // Size the sheet to the content height
            behavior.setPeekHeight(vRoot.getHeight());
            // The layout request makes the new peek height take effect.
            bottomSheet.requestLayout();
        }
    }

    BottomSheetShowListener(BottomSheetDialog dialog, View rootView) {
        this.bottomSheetDialog = dialog;
        this.rootView = rootView;
    }
}
