/*
 * Callback that opens one of two legal documents. invoke reads the document's address from a
 * string resource chosen by id, parses it into a Uri and passes it to
 * AboutActivity.startLegalActivity.
 */
package ru.fenvalin.yoradio.ui.activity;

import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ru.fenvalin.yoradio.R;

public final class LegalLinkAction implements Function0<Unit> {
    @Override
    public final Unit invoke() {
        Uri link;
        // Id 0 reads the license resource and id 1 the privacy resource; any other id throws a
        // NullPointerException through throw null.
        switch (this.id) {
            case 0:
                link = Uri.parse(((AboutActivity) this.activity).getString(R.string.legal_link_license));
                AboutActivity.startLegalActivity((AboutActivity) this.activity, link);
                return Unit.INSTANCE;
            case 1:
                link = Uri.parse(((AboutActivity) this.activity).getString(R.string.legal_link_privacy));
                AboutActivity.startLegalActivity((AboutActivity) this.activity, link);
                return Unit.INSTANCE;
            default:
                throw null;
        }
    }

    /** Which document is opened: 0 - license agreement, 1 - privacy policy. */
    public final int id;
    /**
     * Must be an AboutActivity, because invoke casts it for both getString and startLegalActivity.
     */
    public final Object activity;

    public LegalLinkAction(int id, Object activity) {
        this.id = id;
        this.activity = activity;
    }
}
