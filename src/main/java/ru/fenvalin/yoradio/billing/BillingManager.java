/*
 * Keeps one Play Billing client for the app and sends every purchase through a signature check
 * before publishing it. init builds the client with PurchaseUpdateListener, stores the error_msg
 * text used during verification, and starts a connection; if setup succeeds, PurchaseQuery reloads
 * the owned purchases. runWhenConnected runs a callback at once when the connected flag is set,
 * and otherwise starts a new connection that runs the callback through BillingStateListener.
 * Verified purchases go into the lazily created list and onto purchaseSubject. init must run
 * first, because several members throw while the client is unset.
 */
package ru.fenvalin.yoradio.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;

import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.Charsets;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.util.Xor;

import timber.log.Timber;

public final class BillingManager {
    /**
     * Set only by init. The methods that read it throw UninitializedPropertyAccessException while
     * it is null, except runWhenConnected when connected is already true.
     */
    private static BillingClient billingClient;
    /**
     * Written only through setConnected by BillingStateListener: true after a successful setup,
     * false on disconnect. runWhenConnected uses it to skip starting another connection.
     */
    private static boolean connected;
    /**
     * Text of the error_msg resource, stored by init. handlePurchase combines it with a decoded
     * constant to get the verification key, and throws if it is still null.
     */
    private static String errorMessage;
    static final KProperty[] propertyDelegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BillingManager.class), "purchases", "getPurchases()Ljava/util/List;"))};
    public static final BillingManager INSTANCE;
    /**
     * Emits each purchase that passes the signature check. endConnection completes it, and after
     * that a PublishSubject emits nothing more.
     */
    public static final PublishSubject<Purchase> purchaseSubject;
    /**
     * Created on first access by PurchaseListFactory as an empty list. It is shared by
     * getPurchases and handlePurchase, and PurchaseResultConsumer clears it before each full
     * reload.
     */
    private static final Lazy purchasesLazy;

    static {
        INSTANCE = new BillingManager();
        PublishSubject<Purchase> create = PublishSubject.create();
        Intrinsics.checkExpressionValueIsNotNull((Object) create, "PublishSubject.create()");
        purchaseSubject = create;
        purchasesLazy = LazyKt.lazy(PurchaseListFactory.INSTANCE);
    }

    private BillingManager() {
    }

    public static final void connect(BillingManager billing) {
        billing.startConnection();
    }

    /**
     * Returns the client set by init, and throws UninitializedPropertyAccessException if init has
     * not run.
     */
    public static final BillingClient getBillingClient(BillingManager billing) {
        BillingClient billingClient = BillingManager.billingClient;
        if (billingClient != null) {
            return billingClient;
        }
        Intrinsics.throwUninitializedPropertyAccessException("billing");
        throw null;
    }

    public static final List getPurchases(BillingManager billing) {
        Lazy lazy = purchasesLazy;
        KProperty property = propertyDelegates[0];
        return (List) lazy.getValue();
    }

    public static final void runWhenReady(BillingManager billing, Function0 callback) {
        billing.runWhenConnected(callback);
    }

    /**
     * Closes the client only if it reports ready, then completes purchaseSubject in either case.
     * If init never ran, it throws before completing the subject.
     */
    public static final void endConnection() {
        BillingClient client = billingClient;
        if (client != null) {
            if (client.isReady()) {
                BillingClient currentClient = billingClient;
                if (currentClient != null) {
                    currentClient.endConnection();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("billing");
                    throw null;
                }
            }
            purchaseSubject.onComplete();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("billing");
        throw null;
    }

    public static final void setConnected(BillingManager billing, boolean connected) {
        BillingManager.connected = connected;
    }

    /**
     * Uses PurchaseQuery as the setup callback, so each connection started here reloads the owned
     * purchases, but only if setup reports code 0.
     */
    private final void startConnection() {
        PurchaseQuery runWhenConnected = PurchaseQuery.INSTANCE;
        BillingClient client = billingClient;
        if (client != null) {
            client.startConnection(new BillingStateListener(runWhenConnected));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("billing");
            throw null;
        }
    }

    /**
     * Stores the message text before the client is built, because the connection started at the
     * end can lead straight into handlePurchase, which needs it.
     */
    public static final void init(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String string = context.getString(R.string.error_msg);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "context.getString(R.string.error_msg)");
        errorMessage = string;
        BillingClient.Builder purchases = BillingClient.newBuilder(context);
        purchases.setListener(PurchaseUpdateListener.INSTANCE);
        BillingClient client = purchases.build();
        Intrinsics.checkExpressionValueIsNotNull((Object) client, "BillingClient.newBuilder…      }\n        }.build()");
        billingClient = client;
        INSTANCE.startConnection();
    }

    /**
     * A null callback is allowed: when connected it does nothing, and otherwise it only starts a
     * connection. Each call made while disconnected starts a new connection with its own listener,
     * so the callback runs only if that setup reports code 0.
     */
    private final void runWhenConnected(Function0<Unit> callback) {
        if (connected) {
            if (callback != null) {
                callback.invoke();
            }
            return;
        }
        BillingClient client = billingClient;
        if (client != null) {
            client.startConnection(new BillingStateListener(callback));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("billing");
            throw null;
        }
    }

    /**
     * Builds flow parameters from the product's id and billing type, for example DISABLE_AD gives
     * disable_ad and inapp. The launch waits until the client is connected, and the outcome
     * arrives later through PurchaseUpdateListener.
     */
    public static final void launchPurchaseFlow(Activity activity, ProductSku sku) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(sku, "sku");
        Timber.i("\u041f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c \u0438\u043d\u0438\u0446\u0438\u0430\u043b\u0438\u0437\u0438\u0440\u043e\u0432\u0430\u043b \u043f\u0440\u043e\u0446\u0435\u0441 \u043f\u043e\u043a\u0443\u043f\u043a\u0438: %s", sku);
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSku(sku.getSkuId());
        builder.setType(sku.getBillingType());
        BillingFlowParams params = builder.build();
        BillingManager.INSTANCE.runWhenConnected(new LaunchPurchaseFlow(activity, params));
    }

    // Starts the billing flow once the client is connected.
    private static final class LaunchPurchaseFlow extends Lambda<Unit> implements Function0<Unit> {
        private final Activity activity;
        private final BillingFlowParams params;

        LaunchPurchaseFlow(Activity activity, BillingFlowParams params) {
            super(0);
            this.activity = activity;
            this.params = params;
        }

        @Override
        public final Unit invoke() {
            BillingManager.getBillingClient(BillingManager.INSTANCE).launchBillingFlow(activity, params);
            return Unit.INSTANCE;
        }
    }

    /**
     * Checks the purchase's original JSON against its signature. Only when the check passes is the
     * purchase appended to the shared list and emitted on purchaseSubject. A failed check, or an
     * IOException from SignatureVerifier, logs the purchase and drops it.
     */
    public static final void handlePurchase(BillingManager billing, Purchase purchase) {
        boolean isValid;
        try {
            byte[] encoded = "GCcoICUPYTotRxkUCQ9JIVAbVWNhASkjIDIqYyI5XSImaSAkYwEiLyRxLDJPJDoOFhtLEQkqIGYRMwZZHFowMQsYJGMtEjpJD0UBPhkcQSJQGDJnJFY0XBBFRA8gKxBEP1lUFwQ8TxAWWDg3NylLXkIPCHZtHy9RLUQJdycHBlo9RSY/eisFGlRPWxlmJAwcKg05RlQYAWFVIycjBzlZIQQrG2clEUVWCAkAFyEoEwAKASBNXy4bNT0hXFhbCkp9MzcWD1s3QwI6dSgkLQZ5EDwkV1tuZgsuVwBQZzM7NwkuRCYBEjYbAVRZXSoLUkghBjwraQ4CKw8ZJBMlRitZPisBWUMwNhRkMjUpGTY+Ai4wGA9kMi0wNz8pASEBWDJPJwIMLyATEEBEShsMTk93Hz49A09rCFQ1CiBVUjIyUFEJGF8xbS8zH1ZuAzoYUB87MAIbUhM+Fk8gQEAaWlEHHxA5CVggLDFUNQI8KgkaBFEbFgpQHj0/KD41BT88GhJ3Mz8oJi00YTY=".getBytes(Charsets.UTF_8);
            Intrinsics.checkExpressionValueIsNotNull((Object) encoded, "(this as java.lang.String).getBytes(charset)");
            // Flag 0 is Base64.DEFAULT. The decoded bytes are turned back into UTF-8 text before
            // the key is derived.
            byte[] decoded = Base64.decode(encoded, 0);
            Intrinsics.checkExpressionValueIsNotNull((Object) decoded, "Base64.decode(BASE_64_EN\u2026eArray(), Base64.DEFAULT)");
            String msg = new String(decoded, Charsets.UTF_8);
            String message = errorMessage;
            // Throws if init has not stored the message yet.
            if (message == null) {
                Intrinsics.throwUninitializedPropertyAccessException("msg");
                throw null;
            }
            // The public key is derived from the decoded constant and the error message text.
            String key = Xor.decode(msg, message);
            Intrinsics.checkExpressionValueIsNotNull((Object) key, "key");
            String originalJson = purchase.getOriginalJson();
            Intrinsics.checkExpressionValueIsNotNull((Object) originalJson, "originalJson");
            String signature = purchase.getSignature();
            Intrinsics.checkExpressionValueIsNotNull((Object) signature, "signature");
            // The check runs on the raw JSON string the purchase was built from, which must be the
            // exact signed text.
            isValid = SignatureVerifier.verifySignature(key, originalJson, signature);
        } catch (IOException e) {
            Timber.w(e, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043f\u043e\u043f\u044b\u0442\u043a\u0435 \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u043f\u043e\u043a\u0443\u043f\u043a\u0443", new Object[0]);
            isValid = false;
        }
        if (!isValid) {
            Timber.i("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0430 \u043f\u043e\u043a\u0443\u043f\u043a\u0430: %s. \u041f\u043e\u0434\u043f\u0438\u0441\u044c \u043d\u0435 \u043f\u0440\u043e\u0448\u043b\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0443. \u041f\u043e\u043a\u0443\u043f\u043a\u0430 \u043f\u0440\u043e\u043f\u0443\u0441\u043a\u0430\u0435\u0442\u0441\u044f...", purchase);
            return;
        }
        Object[] args = {purchase};
        Timber.i("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u0435\u043d\u043d\u0430\u044f \u043f\u043e\u043a\u0443\u043f\u043a\u0430: %s", args);
        Lazy lazy = purchasesLazy;
        KProperty property = propertyDelegates[0];
        ((List) lazy.getValue()).add(purchase);
        purchaseSubject.onNext(purchase);
    }
}
