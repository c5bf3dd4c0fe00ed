/*
 * Starts the billing manager under Robolectric, launches the purchase flow for the ad-removal
 * product from a bare activity, and checks that no purchase is held and none is emitted.
 */
package ru.fenvalin.yoradio.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    @After
    public void resetRx() {
        // Drops the IO scheduler override so that it does not carry into later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void findsNoAdFreePurchaseSoAdsStayOn() {
        // With IO work on the calling thread, idling the main looper below runs every pending
        // billing step before the asserts.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Subscribed before init, so a purchase emitted at any later point is recorded.
        TestObserver<Purchase> verified = BillingManager.purchaseSubject.test();
        BillingManager.init(RuntimeEnvironment.getApplication());
        shadowOf(getMainLooper()).idle();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager.launchPurchaseFlow(activity, ProductSku.DISABLE_AD);
        shadowOf(getMainLooper()).idle();

        assertTrue(BillingManager.getPurchases(BillingManager.INSTANCE).isEmpty());
        verified.assertNoValues();
    }
}
