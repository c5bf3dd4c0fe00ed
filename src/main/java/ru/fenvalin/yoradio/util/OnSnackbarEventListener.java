/*
 * Implemented by code that reacts to a snackbar and its int event code.
 */
package ru.fenvalin.yoradio.util;

import com.google.android.material.snackbar.Snackbar;

/**
 * Получает событие закрытия снекбара
 */
public interface OnSnackbarEventListener
{
    void onSnackbarEvent( Snackbar snackbar, int event );
}
