package ru.fenvalin.yoradio.presenter;

import i.b.a.h_2;
import i.b.a.l_2;

import ru.fenvalin.yoradio.ui.view.ViewCommands;

public class PresenterFactory extends l_2 {

    /**
     * Each call returns a new ViewCommands; no instance is shared.
     */
    @Override
    public i.b.a.n.a<? extends h_2> a() {
        return new ViewCommands();
    }
}
