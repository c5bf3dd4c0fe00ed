// Stand-in for Moxy's PresenterField: one presenter field of a screen, as a generated <Class>$$PresentersBinder describes it.
package com.arellomobile.mvp.presenter;

import com.arellomobile.mvp.MvpPresenter;

public abstract class PresenterField<PresentersContainer> {
    private final String tag;

    /**
     * Only LOCAL presenters are known here, and those are found by the screen and the tag alone,
     * so the type, the id and the class are not needed.
     */
    @SuppressWarnings("rawtypes")
    protected PresenterField(String tag, PresenterType presenterType, String presenterId,
                             Class<? extends MvpPresenter> presenterClass) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    @SuppressWarnings("rawtypes")
    public abstract void bind(PresentersContainer container, MvpPresenter presenter);

    public abstract MvpPresenter<?> providePresenter(PresentersContainer delegated);
}
