/*
 * Image button whose enabled state follows playback and whose selected state and content
 * description follow recording. Construction reads two descriptions and a tint list from the
 * RecordButton styleable and tints the initial drawable; callers then push updates through the two
 * sync methods.
 */
package ru.fenvalin.yoradio.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.widget.AppCompatImageButton;
import android.util.AttributeSet;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.events.RecordStateEvent;
import ru.fenvalin.yoradio.player.PlayerState;

public class RecordButton extends AppCompatImageButton {

	private String startRecContentDescription;
	private String stopRecContentDescription;

	public RecordButton(Context context) {
		super(context);
		init(null, 0);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		// Load attributes
		TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.RecordButton, defStyle, 0);

		// Attributes are read by position in the RecordButton styleable: 0 is the start
		// description, 2 the stop description, 1 the tint list; missing strings come back null.
		startRecContentDescription =
				a.getString(0);
		stopRecContentDescription =
				a.getString(2);

		ColorStateList tintList = a.getColorStateList(1);
		a.recycle();


		// Only a drawable present at construction is tinted; one set later through
		// setImageDrawable is not wrapped.
		Drawable drawable = getDrawable();
		if (drawable != null) {
			Drawable wrapDrawable = DrawableCompat.wrap(drawable);
			DrawableCompat.setTintList(wrapDrawable, tintList);
			setImageDrawable(wrapDrawable);
		}
	}

	public void syncWithPlayerState(PlayerState state) {
		// States not listed here leave the enabled flag unchanged.
		switch (state) {
			case IDLE:
			case STOPPED_OUT_OF_ERROR:
			case BUFFERING:
			case RETRY:
				setEnabled(false);
				break;
			case PLAYING:
				setEnabled(true);
				break;
		}
	}

	public void syncWithRecordState(RecordStateEvent.State state) {
		switch (state) {
			case STARTED:
			case IN_PROGRESS:
				setSelected(true);
				// A null description keeps whatever description the button already has.
				if (stopRecContentDescription != null) setContentDescription(
						stopRecContentDescription);
				break;
			case STOPPED:
			case ERROR:
				setSelected(false);
				if (startRecContentDescription != null) setContentDescription(
						startRecContentDescription);
				break;
		}
	}
}
