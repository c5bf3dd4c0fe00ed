// Stand-in for Moxy's ViewStateProvider: what a generated <Presenter>$$ViewStateProvider extends.
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.MvpViewState;

public abstract class ViewStateProvider {
    public abstract MvpViewState<? extends MvpView> getViewState();
}
