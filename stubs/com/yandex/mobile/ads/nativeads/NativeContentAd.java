// Stand-in for Yandex mobile ads: a plain content ad that puts its texts into the registered views.
package com.yandex.mobile.ads.nativeads;

import android.widget.TextView;

public class NativeContentAd {
    private final int number;

    NativeContentAd(int number) {
        this.number = number;
    }

    public void bindContentAd(NativeContentAdView view) throws NativeAdException {
        setText(view.titleView, "Ad " + number);
        setText(view.bodyView, "An article offered by the stand-in ad network.");
        setText(view.sponsoredView, "Ad");
        setText(view.domainView, "example.com");
    }

    static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
