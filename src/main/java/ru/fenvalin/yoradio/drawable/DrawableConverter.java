package ru.fenvalin.yoradio.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import j.b.p_2;
import j.b.q_2;
import j.b.s;

import java.io.ByteArrayOutputStream;

/**
 * Each method only builds a source object; the drawing, bitmap conversion and PNG encoding run
 * inside its a() callback, not when the method is called.
 */
public final class DrawableConverter {

    public static final p_2<Drawable> createIcon(final Context context, final String name, final int size) {
        p_2<Drawable> single = p_2.a(new s<Drawable>() {
            @Override
            public final void a(q_2<Drawable> emitter) {
                // Size and rect() are set on the builder before build(), and a new drawable is
                // built on every run of a().
                StationBadgeDrawable.Builder builder = new StationBadgeDrawable.Builder(context, name);
                builder.setSize(size);
                builder.rect();
                StationBadgeDrawable drawable = builder.build();

                emitter.onSuccess(drawable);
            }
        });
        return single;
    }

    public static final p_2<byte[]> toPngSingle(final Drawable drawable) {
        p_2<byte[]> single = p_2.a(new s<byte[]>() {
            @Override
            public final void a(q_2<byte[]> emitter) {
                Bitmap bitmap = com.vk.sdk.a.a(drawable);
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
                        com.vk.sdk.a.a(stream, e);
                    }
                }
                // Success path: the same call as in the catch block, but with no failure to pass
                // on.
                com.vk.sdk.a.a(stream, null);
                // toByteArray still works after close, because closing a ByteArrayOutputStream has
                // no effect.
                emitter.onSuccess(stream.toByteArray());
            }
        });
        return single;
    }

    public static final p_2<Bitmap> toBitmapSingle(final Drawable drawable) {
        p_2<Bitmap> single = p_2.a(new s<Bitmap>() {
            @Override
            public final void a(q_2<Bitmap> emitter) {
                emitter.onSuccess(com.vk.sdk.a.a(drawable));
            }
        });
        return single;
    }
}
