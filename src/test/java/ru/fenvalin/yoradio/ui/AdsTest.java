/*
 * Tests the consent dialog, the native ad in the station list and the remove-ads button, all from
 * the main screen. Each test opens the main screen, switches it to list view, answers the consent
 * dialog and settles the host before checking. The first checks that a declined consent is stored
 * as NON_PERSONALIZED and that a newly started main screen shows no dialog; the second checks that
 * tapping purchase keeps the button and the ad.
 */
package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import ru.fenvalin.yoradio.R;

/** The consent dialog, the ads in the station list and the remove-ads purchase, from the main screen. */
public class AdsTest extends ScreenTest {
    /** The main screen, its stations shown as a list, where an ad follows the third. */
    private FragmentActivity startMainAsList() {
        FragmentActivity main = (FragmentActivity) startMain();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionViewAsList, 0);
        host.settle();
        return main;
    }

    private static DialogFragment consentDialog(FragmentActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("consent");
    }

    /** Whether the station list shows an ad. */
    private static boolean listShowsAnAd(Activity main) {
        // Searches only inside the station list, and isShown is true only if the ad and all its
        // ancestors are visible and attached to a window.
        View ad = main.findViewById(R.id.radioList).findViewById(R.id.native_ad_title);
        return ad != null && ad.isShown();
    }

    private ConsentStatus storedConsent() {
        // Carries the status out of the listener; it stays null if the update fails or the
        // listener has not run by the end of settle, which fails the caller's equality check.
        AtomicReference<ConsentStatus> stored = new AtomicReference<>();
        ConsentInformation.getInstance(host.app).requestConsentInfoUpdate(null, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus status) {
                stored.set(status);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String error) {
            }
        });
        host.settle();
        return stored.get();
    }

    @Test
    public void theConsentChoiceIsStoredAndNotAskedAgain() {
        FragmentActivity main = startMainAsList();
        // Declining personalization is expected to store NON_PERSONALIZED and still show an ad.
        consentDialog(main).getDialog().findViewById(R.id.personalizationDisagreeBtn).performClick();
        host.settle();
        assertEquals(ConsentStatus.NON_PERSONALIZED, storedConsent());
        assertTrue(listShowsAnAd(main));

        // Finishing and settling before starting again makes the next main screen read the stored
        // choice.
        main.finish();
        host.settle();
        FragmentActivity next = startMainAsList();
        // A stored choice means no consent fragment is added under its tag.
        assertNull(consentDialog(next));
        assertTrue(listShowsAnAd(next));
    }

    @Test
    public void theRemoveAdsPurchaseStaysUnpaidAndTheAdsStay() {
        FragmentActivity main = startMainAsList();
        consentDialog(main).getDialog().findViewById(R.id.personalizationAgreeBtn).performClick();
        host.settle();
        assertTrue(listShowsAnAd(main));

        View purchase = main.findViewById(R.id.btn_purchase);
        purchase.performClick();
        host.settle();
        // Unpaid, the purchase button stays visible and the ad stays in the list.
        assertEquals(View.VISIBLE, purchase.getVisibility());
        assertTrue(listShowsAnAd(main));
    }
}
