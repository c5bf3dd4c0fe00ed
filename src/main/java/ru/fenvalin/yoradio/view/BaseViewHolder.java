/*
 * Holds the root view passed to the constructor and returns it from getRootView().
 */
package ru.fenvalin.yoradio.view;

import android.view.View;

public abstract class BaseViewHolder {
    private final View rootView;

    public BaseViewHolder(View vRoot) {
        this.rootView = vRoot;
    }

    public final View getRootView() {
        return this.rootView;
    }
}
