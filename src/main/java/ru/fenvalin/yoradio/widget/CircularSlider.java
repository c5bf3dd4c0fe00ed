/*
 * Draws a full ring as the track, an arc for the progress and, optionally, a dot at the arc's end,
 * and turns touches into progress values. Every change, from code or from touch, goes through the
 * private setProgress. It clamps the value to 0..max, redraws and tells the listener, with
 * fromUser marking touch input. A touch gesture reports start on down, progress on down and on
 * each move, and stop on up or cancel.
 */
package ru.fenvalin.yoradio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import ru.fenvalin.yoradio.R;

/**
 * Круговой ползунок: значение от 0 до max откладывается по часовой стрелке от верхней точки.
 */
public class CircularSlider extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(@NonNull CircularSlider circularSlider, int progress, boolean fromUser);

        void onStartTrackingTouch(@NonNull CircularSlider seekBar);

        void onStopTrackingTouch(@NonNull CircularSlider seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private OnCircularSeekBarChangeListener listener;
    private int max = 100;
    private int progress;
    private boolean visiblePointer = true;
    private boolean touchEnabled = true;

    public CircularSlider(Context context) {
        this(context, null);
    }

    public CircularSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 8dp stroke is converted to pixels. Track and progress share this width, so the arc
        // lies exactly over the ring.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.accentColor));
        pointerPaint.setColor(ContextCompat.getColor(context, R.color.primaryColor));
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        // Keeping max at least 1 keeps the divisions in onDraw and onTouchEvent from dividing by
        // zero. The current progress is clamped again, and the listener hears about it with
        // fromUser false.
        this.max = Math.max(1, max);
        setProgress(Math.min(progress, this.max));
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public int getProgress() {
        return progress;
    }

    public void setVisiblePointer(boolean visible) {
        visiblePointer = visible;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        // This blocks touch input only; setProgress from code still works.
        touchEnabled = enabled;
    }

    private void setProgress(int value, boolean fromUser) {
        // For example, with max 100 a value of 130 becomes 100 and -5 becomes 0. The listener is
        // called even when the value is unchanged.
        progress = Math.max(0, Math.min(value, max));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting the oval by the dot's radius on every side keeps the dot at the arc's end
        // inside the view.
        float inset = pointerRadius();
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // The arc in degrees: progress 25 of max 100 gives 90. It is drawn clockwise from -90, the
        // top, and so ends at the right side.
        float sweep = 360f * progress / max;
        canvas.drawOval(bounds, trackPaint);
        canvas.drawArc(bounds, -90, sweep, false, progressPaint);
        if (visiblePointer) {
            // Subtracting 90 measures from the top. The sweep of 90 gives 0 radians, so cos is 1
            // and the dot sits at the rightmost point.
            double angle = Math.toRadians(sweep - 90);
            // Half-width and half-height are used separately, so the dot stays on the oval when
            // the view is not square.
            canvas.drawCircle(bounds.centerX() + (float) (bounds.width() / 2 * Math.cos(angle)),
                    bounds.centerY() + (float) (bounds.height() / 2 * Math.sin(angle)), inset, pointerPaint);
        }
    }

    private float pointerRadius() {
        return 12 * getResources().getDisplayMetrics().density;
    }

    /**
     * The touched angle, counted clockwise from the top, sets the progress.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed by this view.
        if (!touchEnabled || !isEnabled()) {
            return false;
        }
        // ACTION_DOWN falls through into ACTION_MOVE, so the first touch already sets the
        // progress.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                // With the x offset first and the upward offset second, atan2 gives the angle
                // clockwise from the top. A touch right of centre gives 90, and a touch left of
                // centre gives -90, which is turned into 270 below.
                double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                        getHeight() / 2f - event.getY()));
                // The value is rounded to the nearest step. For example, 270 degrees with max 100
                // gives 75, and 359.9 degrees gives 99.97, which rounds to max.
                setProgress((int) Math.round((degrees < 0 ? degrees + 360 : degrees) * max / 360), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                // Other actions are still consumed, so the rest of the gesture keeps coming to
                // this view.
                return true;
        }
    }
}
