package ru.fenvalin.yoradio.presenter;

import i.b.a.h_2;
import i.b.a.l_2;

import ru.fenvalin.yoradio.ui.view.RadioCommands;

public class RadioPresenterFactory extends l_2 {

    /**
     * Each call returns a new RadioCommands; no instance is shared.
     */
    @Override
    public i.b.a.n.a<? extends h_2> a() {
        return new RadioCommands();
    }
}
