package ru.fenvalin.yoradio.presenter;

import l.t.c.i_2;

import ru.fenvalin.yoradio.RadioApp;

final class AppProvider extends i_2 implements l.t.b.a<RadioApp> {

    public static final AppProvider INSTANCE = new AppProvider();

    /**
     * Returns the application singleton on every call; nothing is cached here.
     */
    @Override
    public Object a() {
        return RadioApp.getInstance();
    }

    AppProvider() {
        super(0);
    }
}
