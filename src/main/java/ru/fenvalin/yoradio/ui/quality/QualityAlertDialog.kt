/*
 * Shows a bottom sheet that lists stream quality choices for one station, whose id comes from the
 * fragment arguments. onCreateDialog looks the station up in a Realm instance owned by this
 * fragment and hands it to the adapter, or dismisses when the station is missing or invalid. A
 * tapped row goes from the adapter callback to the delegate listener, then to
 * RadioApp.setStreamQuality, and then the sheet is dismissed. onStart expands the sheet, and
 * onDestroy closes the Realm.
 */
package ru.fenvalin.yoradio.ui.quality

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.realm.Realm
import io.realm.RealmObject
import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.RadioApp
import ru.fenvalin.yoradio.auth.Priority
import ru.fenvalin.yoradio.view.BaseViewHolder
import ru.fenvalin.yoradio.view.ViewIdLazy
import ru.fenvalin.yoradio.data.RadioRepository
import ru.fenvalin.yoradio.ui.adapters.QualityAdapter

class QualityAlertDialog : BottomSheetDialogFragment() {

    /**
     * Opened on first use and closed in onDestroy. With no arguments the first use happens in
     * onDestroy itself, which opens the instance and then closes it.
     */
    private val realm: Realm by lazy {
        Realm.getDefaultInstance()
    }
    private val app: RadioApp by lazy {
        RadioApp.getInstance()
    }

    private lateinit var viewDelegate: QualityViewDelegate

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val contentView = View.inflate(context, R.layout.alert_quality, null)
        // The listener is set after the delegate is built. This still works because the adapter
        // callback reads listener only when a row is tapped.
        viewDelegate = QualityViewDelegate(contentView).apply {
            listener = {
                app.setStreamQuality(it)
                dismiss()
            }
        }
        // getLong returns 0 when the key is missing, so stationId is null only when there are no
        // arguments at all.
        val stationId = arguments?.getLong("ru.fenvalin.yoradio.arg.radio_id")
        val station = stationId?.run { RadioRepository.findById(realm, stationId) }
        // A null id, no matching station, or a Realm object that is no longer valid all give
        // false, which leads to dismiss.
        val isValid = station?.run { RealmObject.isValid(station) } ?: false
        if (isValid) {
            viewDelegate.qualityAdapter.setStation(station)
        } else {
            dismiss()
        }
        dialog.setContentView(contentView)
        return dialog
    }

    override fun onDestroy() {
        realm.close()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // viewDelegate was set in onCreateDialog, which runs before onStart. Its root's parent is
        // the sheet container that setContentView created.
        val parent = viewDelegate.rootView.parent as View
        val bottomSheetBehavior = BottomSheetBehavior.from(parent)
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Wraps the inflated layout. It binds the quality list to a single adapter and forwards the
     * adapter's selected Priority to listener.
     */
    private class QualityViewDelegate(vRoot: View) : BaseViewHolder(vRoot) {

        private val rvQuality: RecyclerView by lazy(ViewIdLazy(rootView, R.id.rv_quality))

        val qualityAdapter: QualityAdapter by lazy { QualityAdapter() }
        var listener: ((Priority) -> Unit)? = null

        init {
            qualityAdapter.callback = { listener?.invoke(it) }
            rvQuality.run {
                setHasFixedSize(false)
                itemAnimator = DefaultItemAnimator()
                adapter = qualityAdapter
            }
        }
    }

    companion object {
        @JvmField
        var TAG = "QualityAlert"

        /**
         * The station id travels in the arguments, where onCreateDialog reads it.
         */
        @JvmStatic
        fun newInstance(radioId: Long) = QualityAlertDialog().apply {
            arguments = Bundle().apply { putLong("ru.fenvalin.yoradio.arg.radio_id", radioId) }
        }
    }
}
