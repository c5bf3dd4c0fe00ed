/*
 * Presenter that picks the first screen and switches stations. selectStation stores the chosen id
 * on RadioApp before asking the view to open the radio screen. onFirstViewAttach runs prepare()
 * before reading the station count.
 */
package ru.fenvalin.yoradio.presenter;

import com.arellomobile.mvp.MvpPresenter;

import l.t.c.k_2;
import l.t.c.n_2;
import l.v.e;

import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.ui.view.RadioView;

public final class AppPresenter extends MvpPresenter<RadioView> {

    static final e[] properties;

    public final void selectStation(long stationId) {
        RadioApp app = getApp();
        app.setSelectedStationId(stationId);
        getViewState().openRadio();
    }

    @Override
    protected void onFirstViewAttach() {
        getApp().prepare();

        RadioApp app = getApp();
        long stationsCount = app.getStationsCount();

        // A count of 0 or 1 leads to openIntro with that count, for example openIntro(1). A count
        // of 2 or more, for example 2, opens the radio screen directly.
        if (stationsCount < 2) {
            getViewState().openIntro(stationsCount);
        } else {
            getViewState().openRadio();
        }
    }

    private final RadioApp getApp() {
        l.e delegate = app$delegate;
        e property = properties[0];
        return (RadioApp) delegate.getValue();
    }

    static {
        k_2 appProperty = new k_2(n_2.a(AppPresenter.class), "app", "getApp()Lru/fenvalin/yoradio/RadioApp;");
        n_2.a(appProperty);
        properties = new e[]{appProperty};
    }

    /**
     * Built from AppProvider, whose invoke returns RadioApp.getInstance(). getApp reads the app
     * through getValue().
     */
    private final l.e app$delegate = l.a.a(AppProvider.INSTANCE);
}
