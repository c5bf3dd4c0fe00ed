package ru.fenvalin.yoradio.ui;

/**
 * Hands the loaded image bytes to the player activity it was built with.
 */
class ImageBytesObserver extends j.b.z.c<byte[]> {
    final PlayerActivity activity;

    ImageBytesObserver(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(byte[] imageBytes) {
        activity.onImageLoaded(imageBytes);
    }

    @Override 
    public void a(Throwable e) {

    }
}
