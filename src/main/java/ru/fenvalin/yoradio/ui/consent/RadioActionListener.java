/*
 * Callback contract of four no-argument methods: three numbered actions plus a dismissal.
 */
package ru.fenvalin.yoradio.ui.consent;

public interface RadioActionListener {
    void onPrimaryAction();

    void onSecondaryAction();

    void onTertiaryAction();

    void onDismiss();
}
