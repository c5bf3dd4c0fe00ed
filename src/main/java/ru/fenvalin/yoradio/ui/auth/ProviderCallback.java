/*
 * Turns a button click into a provider choice for an AuthProviderDialog: index 0, 1 or 2 picks VK,
 * FACEBOOK or GOOGLE, passes it to the dialog's selection function if one is set, then dismisses
 * the dialog.
 */
package ru.fenvalin.yoradio.ui.auth;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import ru.fenvalin.yoradio.auth.social.SocialLogin.SocialProvider;

public final class ProviderCallback extends Lambda<Unit> implements Function0<Unit> {
    public final int index;
    /**
     * Typed as Object but cast to AuthProviderDialog in each case of invoke, so another type fails
     * with ClassCastException on first call.
     */
    public final Object dialog;

    @Override
    public final Unit invoke() {
        Unit result;
        switch(this.index) {
            // The selection function is fetched and run before dismiss, and the dialog is
            // dismissed whether or not a function is set.
            case 0:
                Function1<SocialProvider, Unit> callback = ((AuthProviderDialog)this.dialog).getOnProviderSelected();
                if (callback != null) {
                    callback.invoke(SocialProvider.VK);
                }

                ((AuthProviderDialog)this.dialog).dismiss();
                result = Unit.INSTANCE;
                break;
            case 1:
                callback = ((AuthProviderDialog)this.dialog).getOnProviderSelected();
                if (callback != null) {
                    callback.invoke(SocialProvider.FACEBOOK);
                }

                ((AuthProviderDialog)this.dialog).dismiss();
                result = Unit.INSTANCE;
                break;
            case 2:
                callback = ((AuthProviderDialog)this.dialog).getOnProviderSelected();
                if (callback != null) {
                    callback.invoke(SocialProvider.GOOGLE);
                }

                ((AuthProviderDialog)this.dialog).dismiss();
                result = Unit.INSTANCE;
                break;
            default:
                // Any index other than 0, 1 or 2 ends here, and throwing null raises a
                // NullPointerException in Java.
                throw null;
        }

        return result;
    }

    public ProviderCallback(int index, Object dialog) {
        // Arity 0 matches the Function0 interface this class implements.
        super(0);
        this.index = index;
        this.dialog = dialog;
    }
}
