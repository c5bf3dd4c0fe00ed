/*
 * Receives the combined purchase result and rebuilds BillingManager's purchase list from it.
 */
package ru.fenvalin.yoradio.billing;

import com.android.billingclient.api.Purchase;

import io.reactivex.functions.Consumer;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

final class PurchaseResultConsumer<T> implements Consumer {
    public static final PurchaseResultConsumer INSTANCE = new PurchaseResultConsumer();

    PurchaseResultConsumer() {
    }

    @Override 
    public final void accept(Object it) {
        Purchase.PurchasesResult purchasesResult = (Purchase.PurchasesResult) it;
        Intrinsics.checkExpressionValueIsNotNull((Object) purchasesResult, "it");
        // Only a code-0 result replaces the list. The list is emptied first, so after the loop it
        // holds exactly the purchases that passed verification. Any other code keeps the old list,
        // and the log line below is written either way.
        if (purchasesResult.getResponseCode() == 0) {
            List purchases = BillingManager.getPurchases(BillingManager.INSTANCE);
            purchases.clear();
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            Intrinsics.checkExpressionValueIsNotNull((Object) purchasesList, "it.purchasesList");
            for (Purchase purchase : purchasesList) {
                BillingManager.handlePurchase(BillingManager.INSTANCE, purchase);
            }
        }
        Timber.i("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u044b \u043f\u043e\u043a\u0443\u043f\u043a\u0438", new Object[0]);
    }
}
