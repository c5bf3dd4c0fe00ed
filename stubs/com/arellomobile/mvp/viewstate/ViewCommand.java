// Stand-in for Moxy's ViewCommand: one call on a view, kept and replayed as its strategy says.
package com.arellomobile.mvp.viewstate;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.StateStrategy;

public abstract class ViewCommand<View extends MvpView> {
    final Class<? extends StateStrategy> stateStrategyType;

    /**
     * The tag, the view method's name, matters only to strategies that replace a command by name;
     * none of those is used here.
     */
    protected ViewCommand(String tag, Class<? extends StateStrategy> stateStrategyType) {
        this.stateStrategyType = stateStrategyType;
    }

    public abstract void apply(View mvpView);
}
