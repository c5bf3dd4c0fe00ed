/*
 * Connects to the Play billing client, loads owned one-time purchases and, where supported,
 * subscription purchases, and reports each purchase whose signature passes checking.
 * initialization must run first because it sets the lateinit client and the message string that
 * every later call uses. Once a connection succeeds, the purchase query runs, and its checked
 * results are kept in the purchases list and pushed to purchaseSubject on the main thread.
 * Purchases arriving through the client listener get the same check in handlePurchase. Requests
 * made while disconnected start a new connection and run only once setup reports OK.
 */
package ru.fenvalin.yoradio.manager.billing

import android.app.Activity
import android.content.Context
import android.util.Base64

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.io.IOException

import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.util.Xor

import timber.log.Timber

/**
 * Обработчик событий покупок.
 */
object BillingManager {

    @JvmField
    val LOG_ENABLE = false

    @JvmField
    val purchaseSubject = PublishSubject.create<Purchase>()!!

    /**
     * A full query replaces its contents, while listener callbacks append to it.
     */
    internal val purchases by lazy { ArrayList<Purchase>() }

    private val BASE_64_ENCODED_PUBLIC_KEY = "GCcoICUPYTotRxkUCQ9JIVAbVWNhASkjIDIqYyI5XSImaSA" +
            "kYwEiLyRxLDJPJDoOFhtLEQkqIGYRMwZZHFowMQsYJGMtEjpJD0UBPhkcQSJQGDJnJFY0XBBFRA8gKxBEP1l" +
            "UFwQ8TxAWWDg3NylLXkIPCHZtHy9RLUQJdycHBlo9RSY/eisFGlRPWxlmJAwcKg05RlQYAWFVIycjBzlZIQQ" +
            "rG2clEUVWCAkAFyEoEwAKASBNXy4bNT0hXFhbCkp9MzcWD1s3QwI6dSgkLQZ5EDwkV1tuZgsuVwBQZzM7Nwk" +
            "uRCYBEjYbAVRZXSoLUkghBjwraQ4CKw8ZJBMlRitZPisBWUMwNhRkMjUpGTY+Ai4wGA9kMi0wNz8pASEBWDJ" +
            "PJwIMLyATEEBEShsMTk93Hz49A09rCFQ1CiBVUjIyUFEJGF8xbS8zH1ZuAzoYUB87MAIbUhM+Fk8gQEAaWlE" +
            "HHxA5CVggLDFUNQI8KgkaBFEbFgpQHj0/KD41BT88GhJ3Mz8oJi00YTY="

    /**
     * Set only by the connection callbacks; executeServiceRequest reads it to choose between
     * running a request at once or reconnecting first.
     */
    private var isConnected = false
    private lateinit var billing: BillingClient
    /**
     * Resource text that verifyValidSignature combines with the decoded key.
     */
    private lateinit var msg: String

    @JvmStatic
    fun initialization(context: Context) {
        msg = context.getString(R.string.error_msg)
        billing = BillingClient.newBuilder(context).setListener { responseCode, purchases ->
            when (responseCode) {
                // Reconnecting also re-runs the purchase query through connectService.
                BillingResponse.SERVICE_DISCONNECTED -> connectService()
                BillingResponse.OK -> purchases?.forEach { handlePurchase(it) }
                BillingResponse.USER_CANCELED -> Timber.i("Пользователь отказался от покупки")
                // Already-owned items take the same path as fresh ones, so they are checked, added
                // and emitted again.
                BillingResponse.ITEM_ALREADY_OWNED -> purchases?.forEach { handlePurchase(it) }
                else -> Timber.w("Получен не обработнанный статус покупки: $responseCode")
            }
        }.build()
        // Connects at once so owned purchases load without any purchase attempt.
        connectService()
    }

    internal fun connectService() {
        startConnection {
            queryPurchases()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // On a non-OK result the list keeps its previous contents and nothing is
                        // emitted.
                        if (it.responseCode == BillingResponse.OK) {
                            // Clearing first makes the list mirror the latest query instead of
                            // growing across reconnects.
                            purchases.clear()
                            purchases.addAll(it.purchasesList.filter { purchase -> purchase.verifyValidSignature() })
                            purchases.forEach {
                                purchaseSubject.onNext(it)
                            }
                        }
                        Timber.i("Получены покупки")
                    }, {
                        Timber.w(it, "Получена ошибка запроса покупок")
                    })
        }
    }

    @JvmStatic
    fun destroy() {
        if (billing.isReady) {
            billing.endConnection()
        }
        purchaseSubject.onComplete()
    }

    @JvmStatic
    fun initiatePurchaseFlow(activity: Activity, sku: Sku) {
        Timber.i("Пользователь инициализировал процесс покупки: %s", sku)
        val flowParams = BillingFlowParams.newBuilder()
                .setSku(sku.skuId)
                .setType(sku.billingType)
                .build()
        // When disconnected, the flow launches only after a reconnect reports OK; a failed setup
        // means it never launches.
        executeServiceRequest { billing.launchBillingFlow(activity, flowParams) }
    }

    /**
     * The Single emits only when the wrapped request actually runs, so a connection setup that
     * never reports OK leaves it pending.
     */
    internal fun queryPurchases(): Single<Purchase.PurchasesResult> = Single.create {
        executeServiceRequest {
            // Разовые покупки, к ним добавляются подписки, если они поддерживаются
            val result = billing.queryPurchases(BillingClient.SkuType.INAPP)
            if (billing.areSubscriptionsSupported()) {
                val resultSubs = billing.queryPurchases(BillingClient.SkuType.SUBS)
                if (resultSubs.responseCode == BillingResponse.OK) {
                    // The subscription results are merged into the in-app result, so a failed
                    // subscription query still returns the in-app purchases with their OK code.
                    result.purchasesList.addAll(resultSubs.purchasesList)
                }
            }
            it.onSuccess(result)
        }
    }

    internal fun BillingClient.areSubscriptionsSupported() =
            isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS) == BillingResponse.OK

    internal fun handlePurchase(purchase: Purchase) {
        if (!purchase.verifyValidSignature()) {
            Timber.i("Получена покупка: %s. Подпись не прошла проверку. Покупка пропускается...", purchase)
            return
        }
        Timber.i("Получена проверенная покупка: %s", purchase)
        purchases.add(purchase)
        purchaseSubject.onNext(purchase)
    }

    private fun startConnection(executeOnSuccess: (() -> Unit)? = null) {
        billing.startConnection(object : BillingClientStateListener {
            // Only OK marks the client connected and runs the pending action; any other code
            // leaves the action unrun.
            override fun onBillingSetupFinished(@BillingResponse billingResponseCode: Int) {
                if (billingResponseCode == BillingResponse.OK) {
                    isConnected = true
                    executeOnSuccess?.invoke()
                }
            }

            override fun onBillingServiceDisconnected() {
                // After a drop, the next executeServiceRequest reconnects before running its
                // request.
                isConnected = false
            }
        })
    }

    internal fun executeServiceRequest(runnable: (() -> Unit)? = null) {
        if (isConnected) {
            runnable?.invoke()
        } else {
            startConnection(runnable)
        }
    }

    private fun Purchase.verifyValidSignature(): Boolean {
        return try {
            // The embedded text is Base64-decoded into a UTF-8 string on every call. That string
            // is passed with msg to Xor.decode, and Security.verifyPurchase checks the purchase
            // JSON and signature against the result.
            val key = Base64.decode(BASE_64_ENCODED_PUBLIC_KEY.toByteArray(), Base64.DEFAULT).toString(Charsets.UTF_8)
            Security.verifyPurchase(Xor.decode(key, msg), originalJson, signature)
        } catch (e: IOException) {
            // Only IOException is caught here; it counts as a failed check, so the purchase is
            // skipped.
            Timber.w(e, "Ошибка при попытке проверить покупку")
            false
        }
    }
}
