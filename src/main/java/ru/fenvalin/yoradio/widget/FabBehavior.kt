/*
 * Slides a view off the bottom as vertical nested scrolling moves toward the end of the content,
 * and brings it back as scrolling reverses.
 */
package ru.fenvalin.yoradio.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

class FabBehavior<V : View>(context: Context, attrs: AttributeSet): CoordinatorLayout.Behavior<V>(context, attrs) {
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        return axes == View.SCROLL_AXIS_VERTICAL
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)

        val layoutParams = child.layoutParams as CoordinatorLayout.LayoutParams

        // Clamped to 0..height+bottomMargin. With height 56, margin 16, translation 60 and dy 20,
        // the result is min(72, 80) = 72. A dy of -100 gives 0. consumed is left untouched, so the
        // scroll still reaches its target.
        child.translationY =
                Math.max(0f, Math.min(child.height.toFloat() + layoutParams.bottomMargin, child.translationY + dy))
    }
}
