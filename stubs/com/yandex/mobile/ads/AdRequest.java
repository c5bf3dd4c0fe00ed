// Stand-in for Yandex mobile ads: an ad request (it carries no targeting here).
package com.yandex.mobile.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
