/*
 * Routes the toolbar navigation click and the save button click to callbacks held by an
 * OwnStationViewHolder, chosen by the id given at construction. For save, it reads both input
 * texts at click time through the holder's static accessors and passes the name, then the stream
 * address, to the save callback.
 */
package ru.fenvalin.yoradio.ui.activity;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class OwnStationClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // Any id other than 0 or 1 throws a NullPointerException through throw null.
        switch (this.id) {
            case 0:
                Function0<Unit> closeAction = ((OwnStationActivity.OwnStationViewHolder) this.receiver).getCloseAction();
                if (closeAction != null) {
                    closeAction.invoke();
                }
                break;
            case 1:
                Function2<String, String, Unit> saveAction = ((OwnStationActivity.OwnStationViewHolder) this.receiver).getSaveAction();
                // The texts are read only when a save action exists; getText().toString() turns
                // the current Editable into a String, which may be empty.
                if (saveAction != null) {
                    String radioName = OwnStationActivity.OwnStationViewHolder.accessRadioNameInput((OwnStationActivity.OwnStationViewHolder) this.receiver).getText().toString();
                    saveAction.invoke(radioName, OwnStationActivity.OwnStationViewHolder.accessStreamUrlInput((OwnStationActivity.OwnStationViewHolder) this.receiver).getText().toString());
                }
                break;
            default:
                throw null;
        }
    }

    /** Which control is handled: 0 - toolbar navigation (close), 1 - save button. */
    public final int id;
    /**
     * Must be an OwnStationActivity.OwnStationViewHolder; otherwise the casts in onClick fail.
     */
    public final Object receiver;

    public OwnStationClickListener(int id, Object receiver) {
        this.id = id;
        this.receiver = receiver;
    }
}
