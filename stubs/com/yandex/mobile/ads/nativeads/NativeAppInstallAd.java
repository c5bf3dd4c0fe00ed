// Stand-in for Yandex mobile ads: a plain app-install ad that puts its texts and rating into the registered views.
package com.yandex.mobile.ads.nativeads;

public class NativeAppInstallAd {
    private final int number;

    NativeAppInstallAd(int number) {
        this.number = number;
    }

    public void bindAppInstallAd(NativeAppInstallAdView view) throws NativeAdException {
        NativeContentAd.setText(view.titleView, "Ad " + number);
        NativeContentAd.setText(view.bodyView, "An app offered by the stand-in ad network.");
        NativeContentAd.setText(view.sponsoredView, "Ad");
        NativeContentAd.setText(view.callToActionView, "Install");
        if (view.ratingView != null) {
            view.ratingView.setRating(4f);
        }
    }
}
