package ru.fenvalin.yoradio.ui;

import android.graphics.drawable.Drawable;

import ru.fenvalin.yoradio.drawable.DrawableConverter;

// Преобразует полученный Drawable с помощью DrawableConverter
class DrawableMapper implements j.b.x.e {
    /**
     * The activity argument is not kept.
     */
    DrawableMapper(PlayerActivity activity) {
    }

    @Override
    public Object a(Object initialValue) throws Exception {
        // The input must be a Drawable, or the cast throws.
        return DrawableConverter.toPngSingle((Drawable) initialValue);
    }
}
