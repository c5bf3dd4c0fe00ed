/*
 * Zero-argument function, shared through INSTANCE, that returns the base context of the RadioApp
 * instance. CustomStationPresenter calls it lazily to read string resources and to get
 * FirebaseAnalytics.
 */
package ru.fenvalin.yoradio.presenter;

import android.app.Application;
import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ru.fenvalin.yoradio.RadioApp;

final class ContextProvider extends Lambda<Context> implements Function0<Context> {

    public static final ContextProvider INSTANCE = new ContextProvider();

    @Override
    public Context invoke() {
        Application application = RadioApp.getInstance();
        return application.getBaseContext();
    }

    ContextProvider() {
        super(0);
    }
}
