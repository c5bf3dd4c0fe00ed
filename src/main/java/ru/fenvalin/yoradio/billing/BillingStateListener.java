/*
 * Connects connection callbacks to BillingManager. Setup code 0 marks the manager connected and
 * then runs the optional callback. Any other setup code does nothing, and a disconnect clears the
 * flag.
 */
package ru.fenvalin.yoradio.billing;

import com.android.billingclient.api.BillingClientStateListener;

import kotlin.jvm.functions.Function0;

public final class BillingStateListener implements BillingClientStateListener {
    final Function0 callback;

    BillingStateListener(Function0 callback) {
        this.callback = callback;
    }

    @Override
    public void onBillingSetupFinished(int i) {
        if (i == 0) {
            BillingManager.setConnected(BillingManager.INSTANCE, true);
            Function0 action = this.callback;
            if (action != null) {
                action.invoke();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        BillingManager.setConnected(BillingManager.INSTANCE, false);
    }
}
