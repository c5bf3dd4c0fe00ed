// Stand-in for Yandex mobile ads: why an ad request failed.
package com.yandex.mobile.ads;

public final class AdRequestError {
    private final String description;

    public AdRequestError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
