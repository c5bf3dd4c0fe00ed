/*
 * Tests that the main screen's drawer opens About, that About shows the installed version from the
 * package manager, and that both its agreement button and the consent dialog's privacy link open
 * LegalActivity with the matching legal URL. The ScreenTest host starts activities and hands back,
 * through nextStarted, each intent the app started.
 */
package ru.fenvalin.yoradio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.ui.activity.AboutActivity;

/** About from the main screen's drawer, and the legal pages it and the consent dialog link to. */
public class AboutTest extends ScreenTest {
    /** Starts the activity the intent resolves to, as Android does, and gives the page its web view loads. */
    private String legalPageOf(Intent intent) {
        // Resolves the intent the way the platform would, before any activity is started, and
        // requires LegalActivity to be the target.
        String activity = host.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(LegalActivity.class.getName(), activity);
        // Names the resolved class on the intent, so the started activity is exactly the one the
        // check above found.
        Activity legal = host.start(intent.setClassName(host.app, activity));
        // Expects the web view to be the first child of the activity's content view; any other
        // layout makes this cast fail.
        WebView page = (WebView) ((ViewGroup) legal.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's shadow records the last URL passed to the web view's loadUrl.
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void aboutShowsTheManifestVersionAndItAndTheConsentDialogOpenTheLegalPages() throws Exception {
        FragmentActivity main = (FragmentActivity) host.start(new Intent(host.app, RadioActivity.class));
        // The consent dialog's privacy link opens the privacy page in the app.
        DialogFragment consent = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("consent");
        TextView rationale = consent.getDialog().findViewById(R.id.rationaleTextView);
        ((Spanned) rationale.getText()).getSpans(0, rationale.length(), URLSpan.class)[0].onClick(rationale);
        assertEquals(host.app.getString(R.string.legal_link_privacy), legalPageOf(host.nextStarted()));

        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.about, 0);
        Intent about = host.nextStarted();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Activity shown = host.start(about);
        PackageInfo info = host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), 0);
        // For versionName 1.2 and versionCode 12, the expected text is "Версия 1.2 (12)".
        assertEquals("Версия " + info.versionName + " (" + info.versionCode + ")",
                ((TextView) shown.findViewById(R.id.txt_version)).getText().toString());

        shown.findViewById(R.id.btn_agreement).performClick();
        assertEquals(host.app.getString(R.string.legal_link_license), legalPageOf(host.nextStarted()));
    }
}
