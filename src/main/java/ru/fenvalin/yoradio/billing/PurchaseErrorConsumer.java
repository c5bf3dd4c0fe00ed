/*
 * Error handler for the purchase reload in PurchaseQuery. It only logs the failure as a warning,
 * so a failed query leaves the purchases list as it was.
 */
package ru.fenvalin.yoradio.billing;

import io.reactivex.functions.Consumer;

import timber.log.Timber;

final class PurchaseErrorConsumer<T> implements Consumer {
    public static final PurchaseErrorConsumer INSTANCE = new PurchaseErrorConsumer();

    PurchaseErrorConsumer() {
    }

    @Override 
    public final void accept(Object it) {
        // The cast relies on RxJava passing a Throwable to error consumers.
        Throwable error = (Throwable) it;
        Timber.w(error, "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0430 \u043e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0440\u043e\u0441\u0430 \u043f\u043e\u043a\u0443\u043f\u043e\u043a", new Object[0]);
    }
}
