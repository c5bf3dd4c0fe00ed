/*
 * Slides a floating action button out of view when nested content scrolls down and brings it back
 * when content scrolls up. CoordinatorLayout first asks onStartNestedScroll whether to follow a
 * scroll, then reports consumed deltas to onNestedScroll, where the sign of dyConsumed picks
 * animateOut or animateIn. The animatingOut flag, set and cleared by the hide animation's
 * listener, stops repeated down-scroll events from restarting a hide already running.
 */
package ru.fenvalin.yoradio.widget;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Behavior класс, анимирующий появление/исчезновение FAB в зависимости
 * от направления скролла в контенте.
 */
public class ScrollAwareFabBehavior extends FloatingActionButton.Behavior {

    private final static Interpolator INTERPOLATOR =
            new FastOutSlowInInterpolator();

    private boolean animatingOut;

    /**
     * This two-argument signature lets the behavior be named in a layout; both arguments are
     * unused.
     */
    public ScrollAwareFabBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only scrolls accepted here reach onNestedScroll, so vertical ones are always taken.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL ||
                super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed);

        // Example: a 30 px downward scroll gives dyConsumed 30 and hides a visible button;
        // dyConsumed 0 changes nothing. Showing needs INVISIBLE, the state a finished hide leaves,
        // so a GONE button stays hidden.
        if (dyConsumed > 0 && !animatingOut
                && child.getVisibility() == View.VISIBLE) {
            // User scrolled down and the FAB is currently visible - hide the FAB
            animateOut(child);
        } else if (dyConsumed < 0
                && child.getVisibility() == View.INVISIBLE) {
            // User scrolled up and the FAB is currently not visible - show the FAB
            animateIn(child);
        }
    }

    private void animateOut(final FloatingActionButton button) {
        // Moving down by its own height puts the button just below its resting place.
        ViewCompat.animate(button).translationY(button.getHeight()).
                setInterpolator(INTERPOLATOR).
                withLayer().
                setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        animatingOut = true;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        animatingOut = false;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        animatingOut = false;
                        // A cancelled hide skips this, leaving the button VISIBLE so a later
                        // down-scroll can hide it again.
                        view.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

    private void animateIn(FloatingActionButton button) {
        button.setVisibility(View.VISIBLE);
        // Clearing the listener keeps the hide listener from making the button INVISIBLE when this
        // slide ends.
        ViewCompat.animate(button).translationY(0)
                .setInterpolator(INTERPOLATOR).withLayer().setListener(null)
                .start();
    }
}
