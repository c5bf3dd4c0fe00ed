/*
 * Reads two array resources named by the view's attributes, target drawables and their
 * descriptions. It adds one equal-width button per drawable, with the description as text and the
 * drawable above it. A click calls the listener's onTrigger with that button's index. The same
 * index also gives the drawable's resource id back through getResourceIdForTarget.
 */
package ru.fenvalin.yoradio.widget.glowpad;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ru.fenvalin.yoradio.R;

/**
 * The alarm screen's target pad in its plainest form: one button per target drawable, labelled
 * with its description. A tap on a target triggers it.
 */
public class GlowPadView extends LinearLayout {

    public interface OnTriggerListener {
        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        void onGrabbedStateChange(View v, int handle);

        void onFinishFinalAnimation();
    }

    private final int[] targetResIds;
    private OnTriggerListener onTriggerListener;

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GlowPadView);
        // The styled attributes are recycled as soon as both resource ids are read. The drawable
        // array stays open until the loop has used it.
        TypedArray drawables = getResources().obtainTypedArray(a.getResourceId(R.styleable.GlowPadView_targetDrawables, 0));
        String[] descriptions = getResources().getStringArray(a.getResourceId(R.styleable.GlowPadView_targetDescriptions, 0));
        a.recycle();

        // The button count follows the drawable array. The description array needs at least as
        // many entries, or descriptions[i] throws.
        targetResIds = new int[drawables.length()];
        for (int i = 0; i < targetResIds.length; i++) {
            targetResIds[i] = drawables.getResourceId(i, 0);
            // This is a final copy of the loop index for the click listener, which reports it as
            // the target.
            final int target = i;
            Button button = new Button(context);
            button.setText(descriptions[i]);
            button.setCompoundDrawablesWithIntrinsicBounds(0, targetResIds[i], 0, 0);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTriggerListener != null) {
                        onTriggerListener.onTrigger(GlowPadView.this, target);
                    }
                }
            });
            // A width of 0 with weight 1 shares the row equally among all buttons.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        drawables.recycle();
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        onTriggerListener = listener;
    }

    /**
     * Shows the targets while nothing is touched, or hides them.
     */
    public void setShowTargetsOnIdle(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            // INVISIBLE rather than GONE keeps each button's space, so the row does not reflow.
            getChildAt(i).setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    public int getResourceIdForTarget(int index) {
        // This uses the same index as onTrigger. An index outside 0..count-1 throws
        // ArrayIndexOutOfBoundsException.
        return targetResIds[index];
    }
}
