/*
 * Asks the user to confirm a playlist action with an alert holding a message and two buttons. The
 * positive button runs the function set through setOnPositiveClick, if any, and then dismisses;
 * the negative button only dismisses, through DismissClickListener.
 */
package ru.fenvalin.yoradio.ui.playlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.arellomobile.mvp.MvpAppCompatDialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import ru.fenvalin.yoradio.R;

public final class PlayListAlertDialog extends MvpAppCompatDialogFragment {
    private Function0<Unit> onPositiveClick;

    public final void setOnPositiveClick(Function0<Unit> onPositiveClick) {
        this.onPositiveClick = onPositiveClick;
    }

    public final Function0<Unit> getOnPositiveClick() {
        return onPositiveClick;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Without a host context the dialog cannot be built; Intrinsics.throwNpe throws
        // NullPointerException in that case.
        Context context = getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setMessage(R.string.playlist_alert_message)
                .setPositiveButton(R.string.playlist_alert_positive, (dialog, which) -> {
                    // Read at click time, so a function set after the dialog was created is still
                    // called; a null function leaves only the dismiss.
                    Function0<Unit> callback = getOnPositiveClick();
                    if (callback != null) {
                        callback.invoke();
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.playlist_alert_negative, DismissClickListener.INSTANCE);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
