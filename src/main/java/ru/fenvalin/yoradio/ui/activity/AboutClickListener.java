/*
 * Routes clicks on the about screen's buttons to callbacks stored in an AboutViewHolder, picking
 * the callback by the id given at construction. The holder is kept as a plain Object and cast on
 * every click, so the callbacks used are the ones set at click time, not at construction.
 */
package ru.fenvalin.yoradio.ui.activity;

import android.net.Uri;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class AboutClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // Ids 0 and 1 run parameterless actions, and id 2 forwards the clicked view's tag Uri. Any
        // other id reaches throw null, which raises a NullPointerException.
        switch (this.id) {
            case 0:
                Function0<Unit> action = ((AboutActivity.AboutViewHolder) this.receiver).getAgreementAction();
                if (action != null) {
                    action.invoke();
                }
                break;
            case 1:
                action = ((AboutActivity.AboutViewHolder) this.receiver).getPrivacyAction();
                if (action != null) {
                    action.invoke();
                }
                break;
            case 2:
                // A view without a tag yields null and the click is dropped; a tag of another type
                // fails this cast with ClassCastException.
                Uri tag = (Uri) view.getTag();
                Function1<Uri, Unit> linkAction;
                if (tag != null) {
                    linkAction = ((AboutActivity.AboutViewHolder) this.receiver).getLinkAction();
                    if (linkAction != null) {
                        linkAction.invoke(tag);
                    }
                }
                break;
            default:
                throw null;
        }
    }

    /** Which button is handled: 0 - agreement, 1 - privacy, 2 - external links. */
    public final int id;
    /**
     * Expected to be an AboutActivity.AboutViewHolder; any other type fails the casts in onClick.
     */
    public final Object receiver;

    public AboutClickListener(int id, Object receiver) {
        this.id = id;
        this.receiver = receiver;
    }
}
