package ru.fenvalin.yoradio.widget.reviewrequest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Base of a behavior that moves its view (the header) up and down by an offset: 0 is where the
 * layout put it, a scroll or fling keeps the offset within the limits it is given.
 */
abstract class HeaderBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    private int offset;
    private OverScroller scroller;
    private Runnable flingRunnable;

    HeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // A new layout puts the header back in place: the offset is applied again.
        parent.onLayoutChild(child, layoutDirection);
        ViewCompat.offsetTopAndBottom(child, offset);
        return true;
    }

    int getTopBottomOffsetForScrollingSibling() {
        return offset;
    }

    int setHeaderTopBottomOffset(CoordinatorLayout parent, V header, int newOffset) {
        return moveTo(header, newOffset, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Moves the header by -dy within minOffset..maxOffset and gives the part of dy it took.
     */
    int scroll(CoordinatorLayout parent, V header, int dy, int minOffset, int maxOffset) {
        return moveTo(header, offset - dy, minOffset, maxOffset);
    }

    /**
     * Starts moving the header with the given speed, within minOffset..maxOffset; false when there
     * is nothing to move.
     */
    boolean fling(CoordinatorLayout parent, final V header, final int minOffset, final int maxOffset,
                  float velocityY) {
        if (flingRunnable != null) {
            header.removeCallbacks(flingRunnable);
            flingRunnable = null;
        }
        if (scroller == null) {
            scroller = new OverScroller(header.getContext());
        }
        scroller.fling(0, offset, 0, Math.round(velocityY), 0, 0, minOffset, maxOffset);
        if (!scroller.computeScrollOffset()) {
            return false;
        }
        flingRunnable = new Runnable() {
            @Override
            public void run() {
                if (scroller.computeScrollOffset()) {
                    moveTo(header, scroller.getCurrY(), minOffset, maxOffset);
                    ViewCompat.postOnAnimation(header, this);
                }
            }
        };
        ViewCompat.postOnAnimation(header, flingRunnable);
        return true;
    }

    private int moveTo(V header, int newOffset, int minOffset, int maxOffset) {
        int target = Math.max(minOffset, Math.min(maxOffset, newOffset));
        ViewCompat.offsetTopAndBottom(header, target - offset);
        int consumed = offset - target;
        offset = target;
        return consumed;
    }
}
