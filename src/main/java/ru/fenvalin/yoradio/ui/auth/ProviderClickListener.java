/*
 * Routes a click on one of the AuthViewDelegate buttons to that button's function: index 0, 1 and
 * 2 read the VK, Facebook and Google function respectively.
 */
package ru.fenvalin.yoradio.ui.auth;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ProviderClickListener implements View.OnClickListener {
    public final int index;
    public final Object delegate;

    @Override
    public final void onClick(View it) {
        // The function is read on each click, not when the listener is built, so a setter called
        // later on the delegate still takes effect; a null function makes the click do nothing.
        switch(index) {
            case 0:
                Function0 function0 = ((AuthProviderDialog.AuthViewDelegate)this.delegate).getOnVkClick();
                if (function0 != null) {
                    function0.invoke();
                }
                break;
            case 1:
                function0 = ((AuthProviderDialog.AuthViewDelegate)this.delegate).getOnFacebookClick();
                if (function0 != null) {
                    function0.invoke();
                }
                break;
            case 2:
                function0 = ((AuthProviderDialog.AuthViewDelegate)this.delegate).getOnGoogleClick();
                if (function0 != null) {
                    function0.invoke();
                }
                break;
            default:
                // An index outside 0 to 2 throws NullPointerException on click.
                throw null;
        }

    }

    public ProviderClickListener(int index, Object delegate) {
        this.index = index;
        this.delegate = delegate;
    }
}
