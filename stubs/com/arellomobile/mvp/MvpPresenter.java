// Stand-in for Moxy's MvpPresenter: keeps the view state of its <Presenter>$$ViewStateProvider, attaches views to it and calls onFirstViewAttach once.
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.MvpViewState;

public abstract class MvpPresenter<View extends MvpView> {
    private final MvpViewState<View> viewState = createViewState(getClass());
    private boolean firstLaunch = true;

    /**
     * The view state comes from the class that the Moxy compiler generates beside each
     * {@link InjectViewState} presenter; a presenter without one has none.
     */
    @SuppressWarnings("unchecked")
    private static <View extends MvpView> MvpViewState<View> createViewState(Class<?> presenterClass) {
        try {
            Class<?> provider = Class.forName(presenterClass.getName() + "$$ViewStateProvider", true,
                    presenterClass.getClassLoader());
            return (MvpViewState<View>) ((ViewStateProvider) provider.getDeclaredConstructor().newInstance()).getViewState();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the view state of " + presenterClass.getName(), e);
        }
    }

    public void attachView(View view) {
        if (viewState != null) {
            viewState.attachView(view);
        }
        if (firstLaunch) {
            firstLaunch = false;
            onFirstViewAttach();
        }
    }

    public void detachView(View view) {
        if (viewState != null) {
            viewState.detachView(view);
        }
    }

    public void destroyView(View view) {
        if (viewState != null) {
            viewState.destroyView(view);
        }
    }

    /**
     * Calls on the returned object reach every attached view and are kept, by each command's
     * strategy, for views that attach later.
     */
    @SuppressWarnings("unchecked")
    public View getViewState() {
        return (View) viewState;
    }

    protected void onFirstViewAttach() {
    }

    public void onDestroy() {
    }
}
