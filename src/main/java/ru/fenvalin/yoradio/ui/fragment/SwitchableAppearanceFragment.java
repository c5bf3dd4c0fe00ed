package ru.fenvalin.yoradio.ui.fragment;

import android.app.Fragment;

import ru.fenvalin.yoradio.ui.Appearance;

/**
 * Фрагмент, который поддерживает смену внешнего вида
 */
public abstract class SwitchableAppearanceFragment extends Fragment {
    /**
     * Метод для смены внешнего вида
     * @param appearance Новый внешний вид
     */
    public abstract void switchAppearance(Appearance appearance);
}
