// Stand-in for Yandex mobile ads: the container of a content ad, holding the views the ad binds into.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class NativeContentAdView extends FrameLayout {
    TextView titleView;
    TextView bodyView;
    TextView sponsoredView;
    TextView domainView;

    public NativeContentAdView(Context context) {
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

    public void setDomainView(TextView view) {
        domainView = view;
    }

    // The plain ads carry no age label, warning or image.
    public void setAgeView(TextView view) {
    }

    public void setWarningView(TextView view) {
    }

    public void setImageView(ImageView view) {
    }
}
