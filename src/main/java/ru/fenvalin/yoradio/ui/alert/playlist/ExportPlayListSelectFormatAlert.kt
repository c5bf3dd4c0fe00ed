/*
 * Shows the supported playlist export formats as a list in a bottom sheet and reports the one the
 * user taps. A tap travels from the adapter's onItemClick to the delegate's onSelectedClick, then
 * to the public onFormatSelected callback, and the sheet then dismisses itself. The host must
 * assign onFormatSelected before a tap for the choice to reach it; if it is null, the sheet still
 * closes.
 */
package ru.fenvalin.yoradio.ui.alert.playlist

import android.app.Dialog
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout

import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.manager.playlist.RxPlaylist
import ru.fenvalin.yoradio.mvp.common.BaseViewDelegate
import ru.fenvalin.yoradio.ui.adapter.ExportPlayListFormatAdapter

class ExportPlayListSelectFormatAlert : BottomSheetDialogFragment() {

   companion object {
      @JvmField
      val TAG = "ExportPlayListSelectFormatAlert"

      @JvmStatic
      fun newInstance(): ExportPlayListSelectFormatAlert {
         return ExportPlayListSelectFormatAlert()
      }
   }

   /**
    * Built in onCreateDialog, so reading it before the dialog exists throws
    * UninitializedPropertyAccessException.
    */
   private lateinit var viewDelegate: ViewDelegate

   var onFormatSelected: ((RxPlaylist.SupportFormat) -> Unit)? = null

   override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
      val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
      val view: View = View.inflate(context, R.layout.alert_export_play_list, null)
      viewDelegate = ViewDelegate(view).also {
         it.onSelectedClick = { format ->
            onFormatSelected?.invoke(format)
            dismiss()
         }
      }

      // Show the sheet fully expanded and keep it from being swiped away
      dialog.setOnShowListener { _ ->
         val layout = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
         // Runs only after the dialog is shown, when the Material sheet container is in the layout
         // and carries a BottomSheetBehavior.
         val behavior = BottomSheetBehavior.from(layout)
         behavior.setHideable(false)
         // Setting the peek height to the content height measured at show time means the collapsed
         // state already shows the whole list.
         behavior.peekHeight = view.height
         layout?.requestLayout()
      }

      // The show listener is set before the content, and it reads view.height only when the sheet
      // appears, after the view has been laid out.
      dialog.setContentView(view)
      return dialog
   }


   private class ViewDelegate(vRoot: View) : BaseViewDelegate(vRoot) {
      private val rvQuality: RecyclerView by lazy { vRoot.findViewById<RecyclerView>(R.id.rv_format) }

      private val qualityAdapter: ExportPlayListFormatAdapter by lazy { ExportPlayListFormatAdapter() }

      var onSelectedClick: ((RxPlaylist.SupportFormat) -> Unit)? = null

      /**
       * The adapter handler and the list settings are set up here, when the delegate is built.
       */
      init {
         // The adapter click passes through onSelectedClick, which is null until onCreateDialog
         // assigns it right after the delegate is constructed.
         qualityAdapter.onItemClick = {
            onSelectedClick?.invoke(it)
         }

         with(rvQuality) {
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            adapter = qualityAdapter
         }
      }
   }
}
