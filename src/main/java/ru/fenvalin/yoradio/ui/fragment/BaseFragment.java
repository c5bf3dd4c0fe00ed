package ru.fenvalin.yoradio.ui.fragment;

import androidx.fragment.app.Fragment;

import ru.fenvalin.yoradio.ui.ViewMode;

/**
 * Фрагмент, который поддерживает смену внешнего вида
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Метод для смены внешнего вида
     * @param viewMode Новый внешний вид
     */
    public void setViewMode(ViewMode viewMode) {
        onViewModeChanged(viewMode);
    }

    /**
     * Фрагмент без списка станций внешний вид не меняет.
     */
    public void onViewModeChanged(ViewMode viewMode) {
    }
}
