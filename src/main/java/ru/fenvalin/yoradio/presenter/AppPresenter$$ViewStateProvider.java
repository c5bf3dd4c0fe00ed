/*
 * Gives the MVP framework its view state: each getViewState call builds a new RadioCommands, so no
 * view state is shared between calls.
 */
package ru.fenvalin.yoradio.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import ru.fenvalin.yoradio.ui.view.RadioCommands;

public class AppPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new RadioCommands();
    }
}
