/*
 * An image button that switches between a play icon and a stop icon, with matching content
 * descriptions, according to player state. init loads both drawables, both descriptions and an
 * optional tint from styled attributes. The two syncWithPlayerState overloads choose which pair to
 * show, one from the app's PlayerState and the other from a media session PlaybackStateCompat
 * through SdkUtils.isPlaying. A missing drawable or description leaves whatever is currently shown
 * in place.
 */
package ru.fenvalin.yoradio.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.graphics.drawable.DrawableCompat;

import com.vk.sdk.SdkUtils;

import ru.fenvalin.yoradio.AttrIds;
import ru.fenvalin.yoradio.player.PlayerState;

public class PlayButton extends AppCompatImageButton {

    /**
     * Each of these four fields stays null when its attribute is absent, and the sync methods then
     * skip it.
     */
    @Nullable
    private Drawable srcPlayDrawable;
    @Nullable
    private Drawable srcStopDrawable;
    @Nullable
    private String playContentDescription;
    @Nullable
    private String stopContentDescription;

    public PlayButton(Context context) {
        super(context);
        init(null, 0);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, AttrIds.attrIdsFive, defStyle, 0);

        // Indices 0 and 4 are positions in AttrIds.attrIdsFive, not attribute ids.
        playContentDescription = a.getString(0);
        stopContentDescription = a.getString(4);

        if (a.hasValue(1)) {
            // -1 marks "no resource", so a value that is not a resource id is ignored.
            final int srcPlay = a.getResourceId(1, -1);
            if (srcPlay != -1) {
                srcPlayDrawable = AppCompatResources.getDrawable(getContext(), srcPlay);
                if (srcPlayDrawable != null) {
                    // Registering the button as callback lets the drawable request redraws of the
                    // button, for example while animating.
                    srcPlayDrawable.setCallback(this);
                }
            }
        }
        if (a.hasValue(2)) {
            final int srcStop = a.getResourceId(2, -1);
            if (srcStop != -1) {
                srcStopDrawable = AppCompatResources.getDrawable(getContext(), srcStop);
                if (srcStopDrawable != null) {
                    srcStopDrawable.setCallback(this);
                }
            }
        }

        // The tint is applied only to the drawable already set from the layout; srcPlayDrawable
        // and srcStopDrawable are not wrapped or tinted here.
        if (a.hasValue(3)) {
            ColorStateList colorStateList = a.getColorStateList(3);
            Drawable drawable = getDrawable();
            if (drawable != null) {
                // Wrapping lets DrawableCompat apply the tint list on every supported API level.
                Drawable tintDrawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTintList(tintDrawable, colorStateList);
                setImageDrawable(tintDrawable);
            }
        }

        a.recycle();
    }

    public void syncWithPlayerState(PlayerState playerState) {

        // States other than the five listed leave the icon and description unchanged.
        switch (playerState) {
            case IDLE:
            case STOPPED_OUT_OF_ERROR:
                if (srcPlayDrawable != null) {
                    setImageDrawable(srcPlayDrawable);
                }
                if (playContentDescription != null) {
                    setContentDescription(playContentDescription);
                }
                break;
            case PLAYING:
            case BUFFERING:
            case RETRY:
                if (srcStopDrawable != null) {
                    setImageDrawable(srcStopDrawable);
                }
                if (stopContentDescription != null) {
                    setContentDescription(stopContentDescription);
                }
                break;
        }
    }

    public void syncWithPlayerState(PlaybackStateCompat playbackState) {

        // A null state is ignored, and the button keeps its current icon.
        if (playbackState == null) {
            return;
        }

        // While playing, the stop icon is shown; any other state shows the play icon.
        if (SdkUtils.isPlaying(playbackState)) {
            if (srcStopDrawable != null) {
                setImageDrawable(srcStopDrawable);
            }
            if (stopContentDescription != null) {
                setContentDescription(stopContentDescription);
            }
        } else {
            if (srcPlayDrawable != null) {
                setImageDrawable(srcPlayDrawable);
            }
            if (playContentDescription != null) {
                setContentDescription(playContentDescription);
            }
        }
    }
}
