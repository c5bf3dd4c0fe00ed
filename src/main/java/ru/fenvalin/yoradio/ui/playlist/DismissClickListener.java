/*
 * Shared stateless button listener that dismisses the dialog it was clicked in;
 * PlayListAlertDialog uses it for its negative button.
 */
package ru.fenvalin.yoradio.ui.playlist;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    public final static DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    DismissClickListener() {

    }
}
