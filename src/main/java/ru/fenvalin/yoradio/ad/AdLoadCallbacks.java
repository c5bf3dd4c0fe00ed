package ru.fenvalin.yoradio.ad;

/**
 * AdManager uses onAdLoaded to request the next ad.
 */
public interface AdLoadCallbacks {

    @SuppressWarnings("SpellCheckingInspection")
    interface LoadListener {

        void onAdLoaded();

    }


}
