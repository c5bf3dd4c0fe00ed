// Stand-in for Moxy's MvpViewState: forwards a presenter's calls to the attached views and replays kept ones to views that attach.
package com.arellomobile.mvp.viewstate;

import com.arellomobile.mvp.MvpView;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class MvpViewState<View extends MvpView> {
    protected ViewCommands<View> mViewCommands = new ViewCommands<>();
    protected Set<View> mViews = new LinkedHashSet<>();
    /** The commands a detached view had already got, so that they are not given again. */
    private final Map<View, Set<ViewCommand<View>>> appliedToDetached = new HashMap<>();

    protected boolean hasNotView() {
        return mViews == null || mViews.isEmpty();
    }

    public void attachView(View view) {
        if (!mViews.add(view)) {
            return;
        }
        Set<ViewCommand<View>> applied = appliedToDetached.remove(view);
        mViewCommands.reapply(view, applied != null ? applied : Collections.<ViewCommand<View>>emptySet());
    }

    public void detachView(View view) {
        if (mViews.remove(view)) {
            appliedToDetached.put(view, new HashSet<>(mViewCommands.getCurrentState()));
        }
    }

    public void destroyView(View view) {
        appliedToDetached.remove(view);
    }
}
