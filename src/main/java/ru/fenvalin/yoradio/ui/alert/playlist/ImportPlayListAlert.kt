/*
 * Asks in a plain two-button dialog whether to import a playlist. The positive button runs the
 * host-supplied onImportPlayListClick before closing, while the negative button only closes. If
 * the callback is null, the positive button just closes the dialog.
 */
package ru.fenvalin.yoradio.ui.alert.playlist

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

import com.arellomobile.mvp.MvpAppCompatDialogFragment

import ru.fenvalin.yoradio.R

class ImportPlayListAlert : MvpAppCompatDialogFragment() {

   companion object {
      @JvmField
      val TAG = "ru.fenvalin.yoradio.ImportPlayListAlert"

      @JvmStatic
      fun newInstance(): ImportPlayListAlert {
         return ImportPlayListAlert()
      }
   }

   var onImportPlayListClick: (() -> Unit)? = null

   override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
      super.onCreateDialog(savedInstanceState)

      // context!! throws if the fragment is not attached when the dialog is created.
      return AlertDialog.Builder(context!!)
            .setMessage(R.string.playlist_alert_message)
            .setPositiveButton(R.string.playlist_alert_positive) { d, _ ->
               onImportPlayListClick?.invoke()
               d.dismiss()
            }
            .setNegativeButton(R.string.playlist_alert_negative) { d, _ ->
               d.dismiss()
            }
            .create()
   }
}
