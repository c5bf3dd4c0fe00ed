/*
 * Supplies the first value of BillingManager's lazily created purchases list: a new, empty,
 * mutable ArrayList. handlePurchase appends to it and PurchaseResultConsumer clears it.
 */
package ru.fenvalin.yoradio.billing;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PurchaseListFactory extends Lambda<List<Purchase>> implements Function0<List<Purchase>> {
    public static final PurchaseListFactory INSTANCE = new PurchaseListFactory();

    PurchaseListFactory() {
        super(0);
    }

    @Override
    public final List<Purchase> invoke() {
        return new ArrayList();
    }
}
