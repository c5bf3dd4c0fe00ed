/*
 * Zero-argument function whose shared INSTANCE returns RadioApp.getInstance() on each invoke().
 * AppPresenter builds its app delegate from it.
 */
package ru.fenvalin.yoradio.presenter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ru.fenvalin.yoradio.RadioApp;

final class AppProvider extends Lambda<RadioApp> implements Function0<RadioApp> {

    public static final AppProvider INSTANCE = new AppProvider();

    @Override
    public RadioApp invoke() {
        return RadioApp.getInstance();
    }

    AppProvider() {
        super(0);
    }
}
