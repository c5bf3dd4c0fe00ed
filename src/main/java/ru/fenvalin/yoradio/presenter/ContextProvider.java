package ru.fenvalin.yoradio.presenter;

import android.app.Application;
import android.content.Context;

import l.t.c.i_2;

import ru.fenvalin.yoradio.RadioApp;

final class ContextProvider extends i_2 implements l.t.b.a<Context> {

    public static final ContextProvider INSTANCE = new ContextProvider();

    /**
     * Returns the application's base context, not the application object itself, and reads it
     * fresh on each call.
     */
    @Override
    public Object a() {
        Application application = RadioApp.getInstance();
        return application.getBaseContext();
    }

    ContextProvider() {
        super(0);
    }
}
