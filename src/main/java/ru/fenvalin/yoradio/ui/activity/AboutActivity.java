/*
 * Shows an about screen. onCreate inflates the layout, wraps its root in AboutViewHolder, fills
 * the version text and the four link buttons, and hands the holder three callbacks. The holder's
 * constructor attaches AboutClickListener instances to the buttons. Those listeners look up the
 * holder's callbacks only when a button is clicked, so setting the actions after the holder is
 * built still works. Each link button carries its Uri in the view tag, which the link callback
 * passes to openExternalLink. The agreement and privacy callbacks are LegalLinkAction objects that
 * open LegalActivity through startLegalActivity.
 */
package ru.fenvalin.yoradio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.view.BaseViewHolder;
import ru.fenvalin.yoradio.view.ViewIdLazy;
import ru.fenvalin.yoradio.ui.LegalActivity;

public final class AboutActivity extends AppCompatActivity {

    /**
     * Holds lazily resolved views and three callbacks. The callbacks stay null until the activity
     * sets them, and a click before that does nothing because the listeners check for null.
     */
    static final class AboutViewHolder extends BaseViewHolder {
        // <editor-fold defaultstate="collapsed" desc="View injection">
        private final Lazy txtVersion = LazyKt.lazy(new ViewIdLazy(this.getRootView(), R.id.txt_version));
        /**
         * Each Lazy finds its view under the root only on its first getValue. These field
         * initializers run after BaseViewHolder's constructor returns, so getRootView() is first
         * called at that point.
         */
        private final Lazy btnAgreement = LazyKt.lazy(new ViewIdLazy(this.getRootView(), R.id.btn_agreement));
        private final Lazy btnPrivacy = LazyKt.lazy(new ViewIdLazy(this.getRootView(), R.id.btn_privacy));
        private final Lazy btnWebsite = LazyKt.lazy(new ViewIdLazy(this.getRootView(), R.id.btn_yotuner));
        private final Lazy btnFacebook = LazyKt.lazy(new ViewIdLazy(this.getRootView(), R.id.btn_facebook));
        private final Lazy btnVk = LazyKt.lazy(new ViewIdLazy(this.getRootView(), R.id.btn_vk));
        private final Lazy btnTwitter = LazyKt.lazy(new ViewIdLazy(this.getRootView(), R.id.btn_twitter));

        // </editor-fold>

        private Function0<Unit> agreementAction;

        public final Function0<Unit> getAgreementAction() {
            return this.agreementAction;
        }

        public final Function0<Unit> getPrivacyAction() {
            return this.privacyAction;
        }

        /**
         * The stored function accepts any supertype of Uri, so treating it as a Function1 of Uri
         * is an unchecked cast that callers can still only feed Uri values into.
         */
        @SuppressWarnings("unchecked")
        public final Function1<Uri, Unit> getLinkAction() {
            return (Function1<Uri, Unit>) this.linkAction;
        }

        private Function0<Unit> privacyAction;


        public final void setPrivacyAction(Function0<Unit> privacyAction) {
            this.privacyAction = privacyAction;
        }

        public final void setAgreementAction(Function0<Unit> aboutAction) {
            this.agreementAction = aboutAction;
        }


        private Function1<? super Uri, Unit> linkAction;


        public final void setLinkAction(Function1<? super Uri, Unit> linkAction) {
            this.linkAction = linkAction;
        }

        public final void setVersion(String version) {
            TextView txtVersion = (TextView) this.txtVersion.getValue();
            txtVersion.setText(version);
        }

        public final void setWebsiteLink(Uri uri) {
            bindLink((Button) this.btnWebsite.getValue(), uri);
        }

        public final void setFacebookLink(Uri uri) {
            bindLink((Button) this.btnFacebook.getValue(), uri);
        }

        public final void setVkLink(Uri uri) {
            bindLink((Button) this.btnVk.getValue(), uri);
        }

        public final void setTwitterLink(Uri uri) {
            bindLink((Button) this.btnTwitter.getValue(), uri);
        }

        // The link is kept in the tag for the click listener; the button shows it without the scheme.
        private void bindLink(Button button, Uri uri) {
            // AboutClickListener reads this tag on click; a button whose tag was never set ignores
            // the click.
            button.setTag(uri);
            String t = uri.toString();
            button.setText(StringsKt.replace(t, "http://", "www.", false));
        }


        public AboutViewHolder(View vRoot) {
            super(vRoot);

            // <editor-fold defaultstate="collapsed" desc="View subscribers">
            ((Button) this.btnAgreement.getValue()).setOnClickListener(new AboutClickListener(0, this));

            ((Button) this.btnPrivacy.getValue()).setOnClickListener(new AboutClickListener(1, this));

            // One shared listener serves all four link buttons and tells them apart by the tag on
            // the clicked view, not by its own id.
            AboutClickListener linkClickListener = new AboutClickListener(2, this);

            ((Button) this.btnWebsite.getValue()).setOnClickListener(linkClickListener);
            ((Button) this.btnFacebook.getValue()).setOnClickListener(linkClickListener);
            ((Button) this.btnVk.getValue()).setOnClickListener(linkClickListener);
            ((Button) this.btnTwitter.getValue()).setOnClickListener(linkClickListener);
            // </editor-fold>
        }
    }

    /**
     * Explicit intent with no extras; the screen reads no input from it.
     */
    public static final Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_about);
        AboutViewHolder holder = new AboutViewHolder(this.findViewById(R.id.root));
        // getString formats the resource with the two given arguments in positional order.
        String version = this.getString(R.string.about_app_version, "1.12.0", 512000);
        holder.setVersion(version);
        Uri websiteLink = Uri.parse("http://examplefm.example");
        holder.setWebsiteLink(websiteLink);
        Uri facebookLink = Uri.parse("https://facebook.com/examplefm");
        holder.setFacebookLink(facebookLink);
        Uri vkLink = Uri.parse("https://vk.com/examplefm");
        holder.setVkLink(vkLink);
        Uri twitterLink = Uri.parse("https://twitter.com/examplefm");
        holder.setTwitterLink(twitterLink);
        // Ids 0 and 1 select the license and privacy documents in LegalLinkAction.
        holder.setAgreementAction(new LegalLinkAction(0, this));
        holder.setPrivacyAction(new LegalLinkAction(1, this));

        // The anonymous class captures this activity, so the holder's link callback keeps the
        // activity reachable for as long as the holder is.
        holder.setLinkAction(new Function1<Uri, Unit>() {
            @Override
            public Unit invoke(Uri link) {
                openExternalLink(AboutActivity.this, link);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Asks PackageManager whether any activity can handle ACTION_VIEW for the link before starting
     * it, because startActivity with no handler throws ActivityNotFoundException. A null or empty
     * result logs a non-fatal exception to Crashlytics, and the tap has no visible effect.
     */
    public static final void openExternalLink(AboutActivity activity, Uri link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        if ((list != null ? list.size() : 0) > 0) {
            activity.startActivity(intent);
        } else {
            Crashlytics.logException(new Exception("\u0418\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043f\u0440\u0438 \u043d\u0430\u0436\u0430\u0442\u0438\u0438 \u0441\u043e\u0446\u0438\u0430\u043b\u044c\u043d\u043e\u0439 \u043a\u043d\u043e\u043f\u043a\u0438"));
        }
    }

    /**
     * The link travels as the intent's data Uri, for LegalActivity to read.
     */
    public static final void startLegalActivity(AboutActivity activity, Uri link) {
        Intent intent = new Intent(activity, LegalActivity.class);
        intent.setData(link);
        activity.startActivity(intent);
    }
}
