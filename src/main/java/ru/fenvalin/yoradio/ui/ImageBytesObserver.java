/*
 * Passes image bytes from an RxJava Single to the player activity's showSubstrateImage, using the
 * activity given at construction.
 */
package ru.fenvalin.yoradio.ui;

import io.reactivex.observers.DisposableSingleObserver;

class ImageBytesObserver extends DisposableSingleObserver<byte[]> {
    final PlayerActivity activity;

    ImageBytesObserver(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(byte[] imageBytes) {
        activity.showSubstrateImage(imageBytes);
    }

    @Override 
    public void onError(Throwable e) {

    }
}
