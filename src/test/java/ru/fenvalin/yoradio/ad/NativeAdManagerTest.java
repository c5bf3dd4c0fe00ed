/*
 * Robolectric tests of AdManager on a bare activity. The listener counts each ad load, and the
 * main looper is driven by hand so that queued loading work runs. One test checks that three ads
 * load at start and one more loads after an ad view is taken. The other removes the network and
 * checks that loading gives up after nine retries, with nothing left queued.
 */
package ru.fenvalin.yoradio.ad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ru.fenvalin.yoradio.R;

@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest {
    private Activity activity;
    private int adsLoaded;

    @Before
    public void createActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void holdsAtMostThreeAdsAndRefillsWhenOneIsShown() {
        AdManager manager = new AdManager().setListener(() -> adsLoaded++).initialize(activity, false);
        runMainLooper();
        assertEquals(3, adsLoaded);

        View ad = manager.getAdView(null, AdPlacement.LIST, "slot");
        assertFalse(TextUtils.isEmpty(((TextView) ad.findViewById(R.id.native_ad_title)).getText()));
        runMainLooper();
        // Taking an ad view for a list slot queues exactly one refill load.
        assertEquals(4, adsLoaded);
    }

    @Test
    public void stopsRetryingAfterNineFailedLoads() {
        // With no active network every load fails, so only the retry path runs.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AdManager manager = new AdManager().setListener(() -> adsLoaded++).initialize(activity, false);
        runMainLooper();

        assertEquals(9, manager.retryCount);
        assertEquals(0, adsLoaded);
        // An idle looper after the bounded run shows that no further retry was scheduled.
        assertTrue(shadowOf(getMainLooper()).isIdle());
    }

    /** Runs queued main-thread tasks, at most 50, so that endless reloading fails instead of hanging. */
    private static void runMainLooper() {
        ShadowLooper looper = shadowOf(getMainLooper());
        for (int i = 0; i < 50 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }
}
