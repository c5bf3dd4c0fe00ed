/*
 * A rating bar for native ad layouts that also implements the ad SDK's Rating interface. Every
 * constructor goes through init, which tints layer index 2 of the progress LayerDrawable with a
 * color from layout attributes, or with DEFAULT_STAR_COLOR when none is given.
 */
package ru.fenvalin.yoradio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.yandex.mobile.ads.nativeads.Rating;

import ru.fenvalin.yoradio.AttrIds;

public class AdRatingBar extends AppCompatRatingBar implements Rating {

    /**
     * Fully opaque ARGB value, used when there is no attribute set or the attribute has no value.
     */
    private static final int DEFAULT_STAR_COLOR = 0xffffff00; //желтый

    public AdRatingBar(Context context) {
        super(context);
        init(null, 0);
    }

    public AdRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AdRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    protected void init(AttributeSet attrs, int defStyle) {
        // The tint is skipped in the layout editor preview, where isInEditMode() is true.
        if (!isInEditMode()) {
            int starColor = DEFAULT_STAR_COLOR;

            if (attrs != null) {
                // Index 0 of the array is the first id in AttrIds.attrIdsOne; the array must be
                // recycled after reading.
                TypedArray ta = getContext().obtainStyledAttributes(attrs, AttrIds.attrIdsOne);
                starColor = ta.getColor(0, DEFAULT_STAR_COLOR);
                ta.recycle();
            }

            ((LayerDrawable) getProgressDrawable())
                    .getDrawable(2)
                    .setColorFilter(starColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    // Интерфейс yandex ad

    @Override
    public void setRating(Float rating) {
        // Unboxes the SDK's Float and delegates to RatingBar.setRating(float); a null rating
        // throws NullPointerException on unboxing.
        setRating(rating.floatValue());
    }

}
