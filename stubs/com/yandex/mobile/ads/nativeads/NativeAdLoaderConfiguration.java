// Stand-in for Yandex mobile ads: the native loader's settings (the stand-in loader needs none of them).
package com.yandex.mobile.ads.nativeads;

public final class NativeAdLoaderConfiguration {
    private NativeAdLoaderConfiguration() {
    }

    public static final class Builder {
        public Builder(String blockId, boolean shouldLoadImagesAutomatically) {
        }

        public Builder setImageSizes(String... imageSizes) {
            return this;
        }

        public NativeAdLoaderConfiguration build() {
            return new NativeAdLoaderConfiguration();
        }
    }
}
