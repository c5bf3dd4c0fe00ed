package ru.fenvalin.yoradio.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Отрисовка drawable в битмап
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Draws the drawable into a width × height bitmap; a size of 0 or less falls back to the
     * default size in dp.
     */
    public static Bitmap toBitmap(Drawable drawable, DisplayMetrics metrics, float width, float height,
                                  int defaultWidthDp, int defaultHeightDp) {
        int w = width > 0 ? (int) width : (int) (defaultWidthDp * metrics.density);
        int h = height > 0 ? (int) height : (int) (defaultHeightDp * metrics.density);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
