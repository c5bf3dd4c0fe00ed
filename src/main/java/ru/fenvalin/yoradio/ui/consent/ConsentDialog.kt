/*
 * Shows a personalization consent prompt as a bottom sheet with a rationale text and three
 * buttons, and reports the user's choice through RadioActionListener. Each button gets a
 * ConsentClickListener: agree passes 0 (onDismiss), disagree passes 1 (onTertiaryAction) and
 * disable passes 2 (onSecondaryAction). Cancelling the sheet reports onPrimaryAction instead.
 * onCreateDialog stores the sheet behavior, and onStart later uses it to expand the sheet.
 */
package ru.fenvalin.yoradio.ui.consent

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.fenvalin.yoradio.R

class ConsentDialog : BottomSheetDialogFragment() {

    private lateinit var behavior: BottomSheetBehavior<View>

    var listener: RadioActionListener? = null

    /**
     * Cancel comes from the back key or a tap outside the sheet. The button paths close through
     * dismiss(), which does not run onCancel, so each path makes exactly one listener call.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onPrimaryAction()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_personalization_consent, null, false)

        dialog.setContentView(contentView)
        val parent = contentView.parent as View
        // The parent exists only after setContentView, so this must follow it; it is the sheet
        // container whose behavior is stored for onStart.
        behavior = BottomSheetBehavior.from(parent)

        val textView = contentView.findViewById<TextView>(R.id.rationaleTextView)

        val privacyPolicyLink = getString(R.string.legal_link_privacy)
        val appPackage = context!!.packageName
        // The "http" scheme is replaced by the app package so the link opens inside the app
        val browsableUrl = Regex("http").replace(privacyPolicyLink, appPackage)
        val personalizationRationale = getString(R.string.personalization_consent_rationale, browsableUrl)
        // The rationale string is HTML with the link in it; LinkMovementMethod on the next line
        // makes that link respond to taps.
        textView.text = Html.fromHtml(personalizationRationale)
        textView.movementMethod = LinkMovementMethod.getInstance()

        val agreeButton = contentView.findViewById<Button>(R.id.personalizationAgreeBtn)
        val disagreeButton = contentView.findViewById<Button>(R.id.personalizationDisagreeBtn)
        val disableButton = contentView.findViewById<Button>(R.id.disableAdBtn)

        agreeButton.setOnClickListener(ConsentClickListener(0, this))
        disagreeButton.setOnClickListener(ConsentClickListener(1, this))
        disableButton.setOnClickListener(ConsentClickListener(2, this))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // onCreateDialog runs before onStart, so behavior is already set here; expanding opens the
        // sheet fully instead of at its peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
