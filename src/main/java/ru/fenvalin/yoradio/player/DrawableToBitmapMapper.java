/*
 * Adapts an RxJava mapping step to turn a Drawable into a bitmap through
 * DrawableConverter.toBitmapSingle; the shared INSTANCE is the only instance, and it keeps no
 * state.
 */
package ru.fenvalin.yoradio.player;

import android.graphics.drawable.Drawable;

import ru.fenvalin.yoradio.drawable.DrawableConverter;

final class DrawableToBitmapMapper<T, R> implements io.reactivex.functions.Function {
    public static final DrawableToBitmapMapper INSTANCE = new DrawableToBitmapMapper<>();

    @Override
    public Object apply(Object drawable) {
        // The cast throws ClassCastException if the stream carries anything other than a Drawable;
        // the result is whatever Single toBitmapSingle returns.
        return DrawableConverter.toBitmapSingle((Drawable) drawable);
    }
}
