/*
 * Hooks a list owner uses to test positions for ads and to report span count changes.
 */
package ru.fenvalin.yoradio.ad;

public interface NativeAdsAdapterUpdate {
    boolean isAdPosition(int position);

    void onColumnsChanged(int oldSpanCount, int newSpanCount);
}
