/*
 * A Single source that hands its emitter to a QueryAllPurchases callback and lets BillingManager
 * run it once the client is connected. If that connection's setup fails, the callback never runs
 * and the Single never emits.
 */
package ru.fenvalin.yoradio.billing;

import com.android.billingclient.api.Purchase;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import kotlin.jvm.internal.Intrinsics;

final class PurchaseQuerySource<T> implements SingleOnSubscribe<Purchase.PurchasesResult> {
    public static final PurchaseQuerySource INSTANCE = new PurchaseQuerySource();

    PurchaseQuerySource() {
    }

    @Override 
    public final void subscribe(SingleEmitter<Purchase.PurchasesResult> emitter) {
        Intrinsics.checkParameterIsNotNull(emitter, "emitter");
        BillingManager.runWhenReady(BillingManager.INSTANCE, new QueryAllPurchases(emitter));
    }
}
