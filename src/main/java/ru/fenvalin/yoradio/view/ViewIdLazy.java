package ru.fenvalin.yoradio.view;

import android.view.View;

import l.t.c.i_2;

/**
 * a() calls findViewById on every call, and returns null when no view has that id.
 */
public final class ViewIdLazy extends i_2 implements l.t.b.a {

    @Override
    public Object a() {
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
