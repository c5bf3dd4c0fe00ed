package ru.fenvalin.yoradio.ui.view;

import i.b.a.h_2;

/**
 * ViewCommands implements this interface, so every method added here needs a matching forwarding
 * method and command class there.
 */
public interface EditView extends h_2 {
    void editMode(String streamName, String streamUrl);

    void createMode();

    void errorStreamUrl(int message);

    void cleanErrors();

    void onBackPressed();

    void errorName(int message);
}
