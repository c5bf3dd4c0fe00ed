/*
 * Handles purchase updates from the billing client, such as the result of a launched purchase
 * flow. Codes 0 and 7 pass each reported purchase to BillingManager.handlePurchase, and code 1 is
 * only logged. Code -1 starts a new connection, and any other code is logged as an error.
 */
package ru.fenvalin.yoradio.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

final class PurchaseUpdateListener implements PurchasesUpdatedListener {
    public static final PurchaseUpdateListener INSTANCE = new PurchaseUpdateListener();

    PurchaseUpdateListener() {
    }

    @Override 
    public final void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Code -1 is the library's service-disconnected value. It falls through to the reconnect
        // at the end, which also reloads purchases through PurchaseQuery if setup succeeds.
        if (responseCode != -1) {
            if (responseCode != 0) {
                if (responseCode != 1) {
                    // Code 7, item already owned, is handled like success, so the existing
                    // purchase is still verified and recorded.
                    if (responseCode != 7) {
                        Timber.e("\u041f\u043e\u043b\u0443\u0447\u0435\u043d \u043d\u0435 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043d\u0430\u043d\u043d\u044b\u0439 \u0441\u0442\u0430\u0442\u0443\u0441 \u043f\u043e\u043a\u0443\u043f\u043a\u0438: " + responseCode, new Object[0]);
                        return;
                    } else if (purchases != null) {
                        Iterator it = purchases.iterator();
                        while (it.hasNext()) {
                            BillingManager manager = BillingManager.INSTANCE;
                            Purchase next = (Purchase) it.next();
                            Intrinsics.checkExpressionValueIsNotNull((Object) next, "it");
                            BillingManager.handlePurchase(manager, next);
                        }
                        return;
                    } else {
                        return;
                    }
                } else {
                    // Code 1 means the user cancelled, so nothing is recorded.
                    Timber.i("\u041f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c \u043e\u0442\u043a\u0430\u0437\u0430\u043b\u0441\u044f \u043e\u0442 \u043f\u043e\u043a\u0443\u043f\u043a\u0438", new Object[0]);
                    return;
                }
            } else if (purchases != null) {
                Iterator iterator = purchases.iterator();
                while (iterator.hasNext()) {
                    BillingManager billing = BillingManager.INSTANCE;
                    Purchase purchase = (Purchase) iterator.next();
                    Intrinsics.checkExpressionValueIsNotNull((Object) purchase, "it");
                    BillingManager.handlePurchase(billing, purchase);
                }
                return;
            } else {
                return;
            }
        }
        BillingManager.connect(BillingManager.INSTANCE);
    }
}
