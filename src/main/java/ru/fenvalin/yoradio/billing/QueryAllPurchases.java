/*
 * Runs once the client is connected. It gathers in-app purchases, plus subscriptions where the
 * device supports them, into one result and sends it to the waiting Single's emitter.
 */
package ru.fenvalin.yoradio.billing;

import com.android.billingclient.api.Purchase;

import io.reactivex.SingleEmitter;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class QueryAllPurchases extends Lambda<Unit> implements Function0<Unit> {
    final SingleEmitter emitter;

    QueryAllPurchases(SingleEmitter emitter) {
        super(0);
        this.emitter = emitter;
    }

    @Override
    public final Unit invoke() {
        // This in-app result object is the one emitted. Subscriptions are merged into its list
        // rather than returned separately.
        Purchase.PurchasesResult purchasesResult = BillingManager.getBillingClient(BillingManager.INSTANCE).queryPurchases("inapp");
        boolean subscriptionsSupported = true;
        // isFeatureSupported returns 0 when the feature is available. Any other code skips the
        // subscriptions query.
        if (BillingManager.getBillingClient(BillingManager.INSTANCE).isFeatureSupported("subscriptions") != 0) {
            subscriptionsSupported = false;
        }
        if (subscriptionsSupported) {
            Purchase.PurchasesResult subscriptionResult = BillingManager.getBillingClient(BillingManager.INSTANCE).queryPurchases("subs");
            Intrinsics.checkExpressionValueIsNotNull((Object) subscriptionResult, "subscriptionResult");
            // A failed subscriptions query is left out, and the in-app result keeps its own
            // response code. For example, in-app code 0 with two items plus subscriptions code 0
            // with one item emits code 0 with three items.
            if (subscriptionResult.getResponseCode() == 0) {
                Intrinsics.checkExpressionValueIsNotNull((Object) purchasesResult, "purchasesResult");
                List<Purchase> purchases = purchasesResult.getPurchasesList();
                List<Purchase> subscriptions = subscriptionResult.getPurchasesList();
                Intrinsics.checkExpressionValueIsNotNull((Object) subscriptions, "subscriptionResult.purchasesList");
                purchases.addAll(subscriptions);
            }
        }
        // Emits even when the in-app query failed. PurchaseResultConsumer then checks the code.
        this.emitter.onSuccess(purchasesResult);
        return Unit.INSTANCE;
    }
}
