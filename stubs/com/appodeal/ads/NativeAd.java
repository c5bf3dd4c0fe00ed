// Stand-in for the Appodeal SDK: a plain native ad with texts only (no icon, rating or provider view).
package com.appodeal.ads;

import android.content.Context;
import android.view.View;

public class NativeAd {
    public String getTitle() {
        return "Ad";
    }

    public String getDescription() {
        return "An offer from the stand-in ad network.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public float getRating() {
        return 0;
    }

    public String getIconUrl() {
        return null;
    }

    public View getProviderView(Context context) {
        return null;
    }
}
