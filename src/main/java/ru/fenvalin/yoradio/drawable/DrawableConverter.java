package ru.fenvalin.yoradio.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.vk.sdk.SdkUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.ByteArrayOutputStream;

/**
 * Each method only builds a source object; the drawing, bitmap conversion and PNG encoding run
 * inside its subscribe() callback, not when the method is called.
 */
public final class DrawableConverter {

    public static final Single<Drawable> createIcon(final Context context, final String name, final int size) {
        Single<Drawable> single = Single.create(new SingleOnSubscribe<Drawable>() {
            @Override
            public final void subscribe(SingleEmitter<Drawable> emitter) {
                // Size and rect() are set on the builder before build(), and a new drawable is
                // built on every run of subscribe().
                StationBadgeDrawable.Builder builder = new StationBadgeDrawable.Builder(context, name);
                builder.setSize(size);
                builder.useRectShape();
                StationBadgeDrawable drawable = builder.build();

                emitter.onSuccess(drawable);
            }
        });
        return single;
    }

    public static final Single<byte[]> toPngSingle(final Drawable drawable) {
        Single<byte[]> single = Single.create(new SingleOnSubscribe<byte[]>() {
            @Override
            public final void subscribe(SingleEmitter<byte[]> emitter) {
                Bitmap bitmap = SdkUtils.toBitmap(drawable);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    // Quality 100 has no effect for PNG, which is lossless; Android ignores the
                    // quality value for this format.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        // closes the stream, passing on the failure of compress
                        SdkUtils.closeWithSuppressed(stream, e);
                    }
                }
                // Success path: the same call as in the catch block, but with no failure to pass
                // on.
                SdkUtils.closeWithSuppressed(stream, null);
                // toByteArray still works after close, because closing a ByteArrayOutputStream has
                // no effect.
                emitter.onSuccess(stream.toByteArray());
            }
        });
        return single;
    }

    public static final Single<Bitmap> toBitmapSingle(final Drawable drawable) {
        Single<Bitmap> single = Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public final void subscribe(SingleEmitter<Bitmap> emitter) {
                emitter.onSuccess(SdkUtils.toBitmap(drawable));
            }
        });
        return single;
    }
}
