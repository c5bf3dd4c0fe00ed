// Stand-in for Yandex mobile ads: the container of an app-install ad, holding the views the ad binds into.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class NativeAppInstallAdView extends FrameLayout {
    TextView titleView;
    TextView bodyView;
    TextView sponsoredView;
    Button callToActionView;
    Rating ratingView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setTitleView(TextView view) {
        titleView = view;
    }

    public void setBodyView(TextView view) {
        bodyView = view;
    }

    public void setSponsoredView(TextView view) {
        sponsoredView = view;
    }

    public void setCallToActionView(Button view) {
        callToActionView = view;
    }

    public <T extends View & Rating> void setRatingView(T view) {
        ratingView = view;
    }

    // The plain ads carry no age label, warning, price or icon.
    public void setAgeView(TextView view) {
    }

    public void setWarningView(TextView view) {
    }

    public void setPriceView(TextView view) {
    }

    public void setIconView(ImageView view) {
    }
}
