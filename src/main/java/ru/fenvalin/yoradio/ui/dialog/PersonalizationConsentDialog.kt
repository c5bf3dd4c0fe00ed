/*
 * Asks the user to agree, disagree or turn off ads in a fully expanded bottom sheet, and passes
 * the choice to a PersonalizationConsentListener. onCreateDialog builds the content and stores the
 * sheet behavior that onStart later expands. Each button notifies the listener and dismisses the
 * sheet, while a cancel by back press or outside tap reports onCancel instead.
 */
package ru.fenvalin.yoradio.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import ru.fenvalin.yoradio.R

class PersonalizationConsentDialog : BottomSheetDialogFragment() {


	var listener: PersonalizationConsentListener? = null

	private lateinit var behavior: BottomSheetBehavior<View>
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

		val view = LayoutInflater.from(context).inflate(R.layout.dialog_personalization_consent, null, false)
		dialog.setContentView(view)
		// The sheet container is the content view's parent, which exists only after the
		// setContentView call above.
		behavior = BottomSheetBehavior.from(view.parent as View)

		view.findViewById<TextView>(R.id.rationaleTextView).apply {
			val packageName = this@PersonalizationConsentDialog.context!!.packageName
			val str = getString(R.string.legal_link_privacy).replaceFirst(Regex("http"), packageName)
			text = Html.fromHtml(getString(R.string.personalization_consent_rationale, str))
			movementMethod = LinkMovementMethod.getInstance()
		}
		view.findViewById<Button>(R.id.personalizationAgreeBtn).setOnClickListener {
			listener?.onAgree()
			dismiss()
		}
		view.findViewById<Button>(R.id.personalizationDisagreeBtn).setOnClickListener {
			listener?.onDisagree()
			dismiss()
		}
		view.findViewById<Button>(R.id.disableAdBtn).setOnClickListener {
			listener?.onDisableAds()
			dismiss()
		}

		return dialog
	}

	override fun onStart() {
		super.onStart()
		behavior.state = BottomSheetBehavior.STATE_EXPANDED
	}

	/**
	 * Runs only on cancel and not after a button's dismiss(), so a button tap does not also
	 * trigger onCancel.
	 */
	override fun onCancel(dialog: DialogInterface?) {
		super.onCancel(dialog)
		listener?.onCancel()
	}

}
