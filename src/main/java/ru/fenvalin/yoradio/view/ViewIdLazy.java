package ru.fenvalin.yoradio.view;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * invoke() calls findViewById on every call, and returns null when no view has that id.
 */
public final class ViewIdLazy<T extends View> extends Lambda<T> implements Function0<T> {

    @Override
    public T invoke() {
        return this.view.findViewById(this.id);
    }

    public ViewIdLazy(View view, int id) {
        super(0);
        this.view = view;
        this.id = id;
    }

    final View view;

    final int id;

}
