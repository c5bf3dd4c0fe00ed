// Stand-in for Moxy's PresenterType: LOCAL, a presenter that lives as long as its screen, recreations included.
package com.arellomobile.mvp.presenter;

public enum PresenterType {
    LOCAL
}
