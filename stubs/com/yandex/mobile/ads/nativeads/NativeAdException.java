// Stand-in for Yandex mobile ads: a native ad that cannot be bound to its view.
package com.yandex.mobile.ads.nativeads;

public class NativeAdException extends Exception {
}
