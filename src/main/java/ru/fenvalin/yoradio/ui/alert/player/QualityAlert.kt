/*
 * Bottom sheet that lets the user choose the stream quality for one radio, whose id comes from the
 * arguments set by newInstance. onCreateDialog builds the view delegate, loads the radio through
 * this fragment's own Realm and hands it to the adapter, or dismisses if there is no id or no
 * valid radio. A tapped quality is stored in app.streamQuality and the sheet closes. onStart opens
 * the sheet fully, and onDestroy closes the Realm that the lookup opened.
 */
package ru.fenvalin.yoradio.ui.alert.player

import android.app.Dialog
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import android.view.View

import io.realm.Realm

import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.RadioApp
import ru.fenvalin.yoradio.db.RadioRepository
import ru.fenvalin.yoradio.mvp.common.BaseViewDelegate
import ru.fenvalin.yoradio.mvp.model.StreamQuality
import ru.fenvalin.yoradio.ui.adapter.StreamQualityAdapter

class QualityAlert : BottomSheetDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val view = View.inflate(context, R.layout.alert_quality, null)
        viewDelegate = ViewDelegate(view)
        // This is null only when the fragment has no arguments; a Bundle without the key gives 0L,
        // which then goes to the repository lookup.
        val radioId = arguments?.getLong(ARG_RADIO_ID)
        radioId
                ?.apply {
                    val radio = RadioRepository.getById(realm, this)
                    if (radio != null && radio.isValid) {
                        viewDelegate.qualityAdapter.swap(radio)
                    } else {
                        dismiss()
                    }
                }
                ?: dismiss()
        // The handler is set after the adapter is filled but before the sheet is shown, so no tap
        // can arrive without it.
        viewDelegate.onSelectedClick = {
            app.streamQuality = it
            dismiss()
        }
        dialog.setContentView(view)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Open the bottom sheet fully expanded
        val bottomSheetBehavior = BottomSheetBehavior.from(viewDelegate.vRoot.parent as View)
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onDestroy() {
        // realm is lazy, so if onCreateDialog never touched it, this access opens an instance only
        // to close it.
        realm.close()
        super.onDestroy()
    }

    class ViewDelegate(vRoot: View) : BaseViewDelegate(vRoot) {
        var onSelectedClick: ((StreamQuality) -> Unit)? = null

        private val rvQuality: RecyclerView by findView(R.id.rv_quality)
        /**
         * The adapter starts with no radio and shows no rows until swap is called.
         */
        val qualityAdapter by lazy { StreamQualityAdapter() }

        init {
            qualityAdapter.onItemClick = {
                onSelectedClick?.invoke(it)
            }
            rvQuality.apply {
                setHasFixedSize(false)
                itemAnimator = DefaultItemAnimator()
                adapter = qualityAdapter
            }
        }
    }

    private lateinit var viewDelegate: ViewDelegate
    /**
     * The Realm instance comes from the thread that first reads this property and stays tied to
     * this fragment until onDestroy.
     */
    private val realm by lazy { Realm.getDefaultInstance() }
    private val app by lazy { RadioApp.getInstance() }

    companion object {
        @JvmField
        val TAG = "QualityAlert"

        private const val ARG_RADIO_ID = "ru.fenvalin.yoradio.arg.radio_id"

        /**
         * The radio id goes through the arguments Bundle, so the fragment can still read it after
         * being recreated.
         */
        @JvmStatic
        fun newInstance(radioId: Long): QualityAlert {
            val alert = QualityAlert()
            Bundle()
                    .apply {
                        putLong(ARG_RADIO_ID, radioId)
                    }.let(alert::setArguments)
            return alert
        }
    }
}
