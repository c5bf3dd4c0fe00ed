/*
 * Raw RxJava mapping step that returns whatever DrawableConverter.toPngSingle yields; each
 * incoming value must be a Drawable, or the cast throws ClassCastException out of apply.
 */
package ru.fenvalin.yoradio.ui;

import android.graphics.drawable.Drawable;

import io.reactivex.functions.Function;

import ru.fenvalin.yoradio.drawable.DrawableConverter;

// Преобразует полученный Drawable с помощью DrawableConverter
class DrawableMapper implements Function {
    DrawableMapper(PlayerActivity activity) {
    }

    @Override
    public Object apply(Object initialValue) throws Exception {
        return DrawableConverter.toPngSingle((Drawable) initialValue);
    }
}
