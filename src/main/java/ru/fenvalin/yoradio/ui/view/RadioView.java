/*
 * Declares a view that opens either the intro, given milliseconds, or the radio.
 */
package ru.fenvalin.yoradio.ui.view;

import com.arellomobile.mvp.MvpView;

public interface RadioView extends MvpView {
    void openIntro(long ms);

    void openRadio();
 }
