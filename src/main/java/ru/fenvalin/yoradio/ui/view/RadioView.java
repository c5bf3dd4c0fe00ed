package ru.fenvalin.yoradio.ui.view;

import i.b.a.h_2;

/**
 * RadioCommands implements this interface, so a new method here needs a forwarding method and
 * command there.
 */
public interface RadioView extends h_2 {
    void openIntro(long ms);

    void openRadio();
 }
