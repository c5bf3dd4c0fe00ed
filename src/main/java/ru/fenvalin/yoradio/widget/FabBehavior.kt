package ru.fenvalin.yoradio.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

class FabBehavior<V : View>(context: Context, attrs: AttributeSet): CoordinatorLayout.Behavior<V>(context, attrs) {
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, v: V, view: View, view2: View, axes: Int, type: Int): Boolean {
        // Only vertical nested scrolls are followed.
        return axes == View.SCROLL_AXIS_VERTICAL
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, v: V, view: View, dx: Int, dy: Int, iArr: IntArray, type: Int) {
        super.onNestedPreScroll(coordinatorLayout, v, view, dx, dy, iArr, type)

        val layoutParams = v.layoutParams as CoordinatorLayout.LayoutParams

        // Scrolling down (positive dy) slides the view out. The offset is clamped from 0 (shown)
        // to height plus bottom margin (hidden). For example, height 56 and margin 16 give at most
        // 72.
        v.translationY =
                Math.max(0f, Math.min(v.height.toFloat() + layoutParams.bottomMargin, v.translationY + dy))
    }
}
