// Stand-in for Yandex mobile ads: a view that shows an ad's rating.
package com.yandex.mobile.ads.nativeads;

public interface Rating {
    void setRating(Float rating);
}
