// Stand-in for Moxy's @InjectViewState: marks a presenter whose <Presenter>$$ViewStateProvider is in the tree.
package com.arellomobile.mvp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface InjectViewState {
}
