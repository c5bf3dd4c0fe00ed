/*
 * Turns a button index into a call on the owning ConsentDialog's listener and then dismisses that
 * dialog; ConsentDialog builds one instance per button with indices 0, 1 and 2.
 */
package ru.fenvalin.yoradio.ui.consent

import android.view.View

class ConsentClickListener(
    private val index: Int,
    private val dialog: ConsentDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Any other index does nothing: no callback runs and the dialog stays open.
        when (index) {
            0 -> {
                dialog.listener?.onDismiss()
                dialog.dismiss()
            }
            1 -> {
                dialog.listener?.onTertiaryAction()
                dialog.dismiss()
            }
            2 -> {
                dialog.listener?.onSecondaryAction()
                dialog.dismiss()
            }
        }
    }

}
