/*
 * Intro slide for the legal agreement: it builds the license and privacy links, formats both into
 * an HTML message shown as clickable text, and sets the agreement picture and embedded layout.
 */
package ru.fenvalin.yoradio.ui.intro;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;

import ru.fenvalin.yoradio.R;

public class AgreementYoSlide extends YoSlide {
    public static AgreementYoSlide newInstance() {
        return new AgreementYoSlide();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String licenseUrl = getString(R.string.legal_link_license);
        licenseUrl = licenseUrl.replaceFirst("http", getContext().getPackageName());
        String policyUrl = getString(R.string.legal_link_privacy);
        policyUrl = policyUrl.replaceFirst("http", getContext().getPackageName());

        titleView.setText(R.string.intro_legal_title);
        descriptionView.setText(Html.fromHtml(getString(R.string.intro_agreement_msg, licenseUrl, policyUrl)));
        // Without this movement method the links parsed by Html.fromHtml would show but not react
        // to taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        pictureView.setImageResource(R.drawable.intro_agreement_picture);
    }

    @Override
    int particleLayout() {
        return R.layout.intro_agreement_embedded;
    }
}
