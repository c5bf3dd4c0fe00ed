/*
 * Draws a station badge: a filled rectangle in a color picked from a resource array by the text's
 * hash, with a one- or two-letter abbreviation of the text centered on it. The Builder reads the
 * color array once and holds the size, shape and colors. The drawable keeps that Builder and reads
 * it on every draw. Width and height stay -1 unless setSize is called, and then drawing falls back
 * to the bounds.
 */
package ru.fenvalin.yoradio.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import ru.fenvalin.yoradio.R
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min

/**
 * The constructor is private, so instances come only from Builder.build(), and the parent fills
 * the Builder's shape.
 */
class StationBadgeDrawable private constructor(private val builder: Builder) : ShapeDrawable(builder.getShape()) {
    class Builder(context: Context, private val text: String) {
        fun getBackgroundColor(): Int {
            return backgroundColor
        }

        fun getHeight(): Int {
            return height
        }

        fun getShape(): RectShape {
            return shape
        }

        fun getText(): String {
            return text
        }

        fun getTextColor(): Int {
            return textColor
        }

        fun getWidth(): Int {
            return width
        }

        /**
         * -1 marks the size as unset: draw then uses the bounds, and the intrinsic size getters
         * report -1.
         */
        private var width = -1
        private var height = -1
        private var shape: RectShape = RectShape()
        private var backgroundColor: Int
        private var textColor = Color.WHITE

        init {
            // Generate background color using text
            val colorsArray = context.resources.obtainTypedArray(R.array.own_station_backgrounds)
            try {
                // The same text always maps to the same color, e.g. hashCode -7 with 5 colors
                // gives 7 % 5 = 2.
                val colorIndex = abs(text.hashCode()) % colorsArray.length()
                backgroundColor = colorsArray.getColor(colorIndex, Color.BLACK)
            } finally {
                // Recycling in finally releases the typed array even if reading the color throws.
                colorsArray.recycle()
            }
        }

        fun setSize(size: Int): Builder {
            width = size
            height = size
            return this
        }

        fun useRectShape() : Builder {
            shape = RectShape()
            return this
        }

        fun build(): StationBadgeDrawable {
            return StationBadgeDrawable(this)
        }
    }

    private val textPaintDelegate = lazy {
        Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG
            typeface = Typeface.SANS_SERIF
            textAlign = Paint.Align.CENTER
            strokeWidth = 10F
        }
    }
    private val textPaint: Paint by textPaintDelegate

    init {
        textPaint.color = builder.getTextColor()
        // The inherited paint fills the shape, so it carries the background color.
        paint.color = builder.getBackgroundColor()
    }

    override fun draw(canvas: Canvas) {
        // The background is filled first, so the text is drawn over it.
        super.draw(canvas)

        val bounds = getBounds()

        // Saving and restoring keeps the translation from leaking to the caller's canvas.
        val count = canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        val width = if (builder.getWidth() < 0) bounds.width() else builder.getWidth()
        val height = if (builder.getHeight() < 0) bounds.height() else builder.getHeight()

        // A 96x64 area gives a text size of 32.
        val fontSize = min(width, height) / 2f
        textPaint.textSize = fontSize
        val text = getAbbreviation(builder.getText())

        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs sit centered vertically.
        canvas.drawText(
            text, width / 2f,
            height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint
        )

        canvas.restoreToCount(count)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * Alpha and the color filter reach only the text paint; the background paint is untouched.
     */
    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter) {
        textPaint.colorFilter = colorFilter
    }

    override fun getIntrinsicWidth(): Int {
        return builder.getWidth()
    }

    override fun getIntrinsicHeight(): Int {
        return builder.getHeight()
    }

    companion object {
        private fun getAbbreviation(text: String): String {
            val trimmed = text.trim()
            if (trimmed.isNotEmpty()) {
                // Splitting on non-word runs turns "Radio Rock FM" into "RR" and "jazz" into "JA",
                // but "-Jazz FM" splits to an empty first name and gives just "J".
                val names = trimmed.split("\\W+".toRegex())
                val abbr: String = if (names.size >= 2) {
                    (names[0].take(1) + names[1].take(1)).uppercase(Locale.getDefault())
                } else if (names.size == 1) {
                    names[0].take(2).uppercase(Locale.getDefault())
                } else ""
                return abbr
            }
            return ""
        }
    }
}
