// Stand-in for Moxy's @ProvidePresenter: marks the method that a <Class>$$PresentersBinder creates the presenter with.
package com.arellomobile.mvp.presenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface ProvidePresenter {
    PresenterType type() default PresenterType.LOCAL;
}
