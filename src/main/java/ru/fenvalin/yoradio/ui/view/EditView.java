/*
 * Declares the edit screen's view calls: the two modes, two int error messages, clearing errors
 * and going back.
 */
package ru.fenvalin.yoradio.ui.view;

import com.arellomobile.mvp.MvpView;

public interface EditView extends MvpView {
    void editMode(String streamName, String streamUrl);

    void createMode();

    void errorStreamUrl(int message);

    void cleanErrors();

    void onBackPressed();

    void errorName(int message);
}
