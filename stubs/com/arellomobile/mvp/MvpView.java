// Stand-in for Moxy's MvpView: the marker type of every view a presenter drives.
package com.arellomobile.mvp;

public interface MvpView {
}
