/*
 * Wraps a root view and reads its context and resources from that view on every access.
 */
package ru.fenvalin.yoradio.mvp.common

import android.content.Context
import android.content.res.Resources
import androidx.annotation.IdRes
import android.view.View

abstract class BaseViewDelegate(val vRoot: View) {

    protected val context: Context
        get() = vRoot.context

    protected val resource: Resources
        get() = vRoot.resources

    /**
     * findViewById runs only on the first access to the returned Lazy, so the view must be in root
     * by then.
     */
    private fun <T : View> findView(@IdRes id: Int, root: View = vRoot): Lazy<T> {
        return lazy { root.findViewById<T>(id) }
    }

}
