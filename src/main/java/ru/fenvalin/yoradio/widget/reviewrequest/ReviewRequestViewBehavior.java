/*
 * Moves a ReviewRequestView inside a CoordinatorLayout in response to vertical nested scrolls from
 * a sibling. Pre-scrolls move it within ranges the view reports, and downward scroll left over by
 * the sibling moves it further. A fling either flings the view or animates it to a pre-scroll
 * boundary. The skipNestedPreScroll flag, set by leftover downward scroll, pauses pre-scroll
 * handling. A single lazily built animator is shared and cancelled when a new nested scroll
 * starts.
 */
package ru.fenvalin.yoradio.widget.reviewrequest;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class ReviewRequestViewBehavior extends HeaderBehavior<ReviewRequestView> {

    private boolean skipNestedPreScroll;
    /**
     * Created on first use and then reused, so its listener keeps the coordinator and child passed
     * on that first call.
     */
    private ValueAnimator animator;

    public ReviewRequestViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void animateOffsetTo(final CoordinatorLayout coordinatorLayout,
                                 final ReviewRequestView child, final int offset) {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator
                    .AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    setHeaderTopBottomOffset(coordinatorLayout, child, value);
                }
            });
        } else {
            animator.cancel();
        }
        // Starts from the current offset; the cancel above lets a new target replace a running
        // animation.
        animator.setIntValues(getTopBottomOffsetForScrollingSibling(), offset);
        animator.start();
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, ReviewRequestView child, View target,
                                 float velocityX, float velocityY, boolean consumed) {
        boolean handled = false;
        if (!consumed) {
            // Flips the velocity sign for the offset range, where -totalScrollRange is fully
            // collapsed and 0 is fully shown.
            handled = fling(coordinatorLayout, child, -child.getTotalScrollRange(), 0, -velocityY);
        } else {

            // A negative velocityY is a downward fling: a total range of 300 and a down pre-scroll
            // range of 100 give -300..-200, so an offset of -300 animates to -200.
            if (velocityY < 0) {
                int min = -child.getTotalScrollRange();
                int max = min + child.getDownNestedPreScrollRange();
                if (getTopBottomOffsetForScrollingSibling() < max) {
                    // Not yet at the down nested pre-scroll range, animate it there
                    animateOffsetTo(coordinatorLayout, child, max);
                    handled = true;
                }
            } else {
                // We're scrolling up. Make sure we're not beyond the up nested pre-scroll
                int max = -child.getUpNestedPreScrollRange();
                if (getTopBottomOffsetForScrollingSibling() > max) {
                    // Not yet scrolled up to the up nested pre-scroll range, animate it there
                    animateOffsetTo(coordinatorLayout, child, max);
                    handled = true;
                }
            }
        }

        return handled;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, ReviewRequestView child, View target,
                                  int dx, int dy, int[] consumed) {
        if (dy != 0 && !skipNestedPreScroll) {
            int min, max;
            if (dy < 0) {
                // We're scrolling down
                min = -child.getTotalScrollRange();
                max = min + child.getDownNestedPreScrollRange();
            } else {
                // We're scrolling up
                min = -child.getUpNestedPreScrollRange();
                max = 0;
            }
            // Reporting the y scroll used here lets the sibling scroll only the remainder;
            // scrolling up with an up pre-scroll range of 100 clamps to -100..0.
            consumed[1] = scroll(coordinatorLayout, child, dy, min, max);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, ReviewRequestView child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Leftover downward scroll moves the view within -downNestedScrollRange..0, then
        // pre-scrolls pause until an upward or zero remainder or the scroll stops.
        if (dyUnconsumed < 0) {
            scroll(coordinatorLayout, child, dyUnconsumed, -child.getDownNestedScrollRange(), 0);
            skipNestedPreScroll = true;
        } else {
            skipNestedPreScroll = false;
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, ReviewRequestView child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Example: parent 1000, sibling 800 and header 250 give 200 <= 250, so a visible header
        // accepts the scroll.
        final boolean started = ((nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0) &&
                parent.getHeight() - directTargetChild.getHeight() <= child.getHeight() &&
                child.getVisibility() == View.VISIBLE;
        if (started && animator != null) {
            // Cancel any offset animation
            animator.cancel();
        }
        return started;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, ReviewRequestView child, View target) {
        // Cleared so the next gesture starts with pre-scroll handling on.
        skipNestedPreScroll = false;
    }
}
