/*
 * Shows the record warning layout as a bottom sheet and, once the sheet closes, marks the warning
 * as shown on the app-wide RadioApp instance.
 */
package ru.fenvalin.yoradio.ui.alert.player

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import android.view.View

import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.RadioApp

class RecordAlert : BottomSheetDialogFragment() {

   override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
      val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
      dialog.setContentView(View.inflate(context, R.layout.alert_record, null))
      return dialog
   }


   override fun onDismiss(dialog: DialogInterface) {
      super.onDismiss(dialog)
      // onDismiss runs for every way the sheet closes (swipe, outside tap or a dismiss call), so
      // the flag is set in each case.
      RadioApp.getInstance().isRecordWarningShown = true
   }
}
