/*
 * Reloads every owned purchase. It wraps the query in a Single built from PurchaseQuerySource,
 * subscribes on the IO scheduler, and handles the result or the error on the main thread.
 * BillingManager runs it after each connection it starts itself.
 */
package ru.fenvalin.yoradio.billing;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PurchaseQuery extends Lambda<Unit> implements Function0<Unit> {
    public static final PurchaseQuery INSTANCE = new PurchaseQuery();

    PurchaseQuery() {
        super(0);
    }

    @Override
    public final Unit invoke() {
        Single s = Single.create(PurchaseQuerySource.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull((Object) s, "Single.create { emitter …esResult)\n        }\n    }");
        s.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(PurchaseResultConsumer.INSTANCE, PurchaseErrorConsumer.INSTANCE);
        return Unit.INSTANCE;
    }
}
