/*
 * Screen for creating a custom radio station or editing an existing one. newInstance puts an
 * optional station id into the Intent, and providerPresenter reads it back as null or a Long, so
 * the presenter can pick createMode or editMode. The private ViewDelegate owns the widgets and
 * sends toolbar-back and save clicks out as callbacks, which lead to finish() or
 * presenter.onSavePressed. The presenter reports validation results through errorName,
 * errorStreamUrl and cleanErrors.
 */
package ru.fenvalin.yoradio.ui.activity

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import androidx.annotation.StringRes
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import androidx.appcompat.widget.Toolbar
import android.view.View
import android.widget.EditText
import com.arellomobile.mvp.MvpAppCompatActivity
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.PresenterType
import com.arellomobile.mvp.presenter.ProvidePresenter
import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.RadioApp
import ru.fenvalin.yoradio.mvp.common.BaseViewDelegate
import ru.fenvalin.yoradio.mvp.presetner.OwnStationPresenter
import ru.fenvalin.yoradio.mvp.view.OwnStationView

class OwnStationActivity : MvpAppCompatActivity(), OwnStationView {

    companion object {
        private const val EXTRA_RADIO_ID = "ru.fenvalin.yoradio.extra.radio_id"

        @JvmStatic
        fun newInstance(context: Context, radioId: Long? = null): Intent = Intent(context, OwnStationActivity::class.java).also {
            // The extra is written only for a non-null id, so a missing extra means a new station.
            radioId?.let {
                id -> it.putExtra(EXTRA_RADIO_ID, id)
            }
        }
    }

    @InjectPresenter(type = PresenterType.LOCAL)
    lateinit var presenter: OwnStationPresenter

    private lateinit var viewDelegate: ViewDelegate

    @ProvidePresenter(type = PresenterType.LOCAL)
    fun providerPresenter(): OwnStationPresenter = OwnStationPresenter(intent?.extras?.takeIf { it.containsKey(EXTRA_RADIO_ID) }?.getLong(EXTRA_RADIO_ID))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_own_station)

        // The delegate's init attaches listeners before these callbacks are assigned. This works
        // because the listeners read the callback properties only when a click happens.
        viewDelegate = ViewDelegate(findViewById(R.id.root)).apply {
            onBackClick = { finish() }

            onSaveClick = { name, url ->
                presenter.onSavePressed(name, url)
            }
        }

        RadioApp.getInstance().autoPlayIfRequired()
        // While this screen is in front, the hardware volume keys control the music stream.
        volumeControlStream = AudioManager.STREAM_MUSIC
    }

    override fun createMode() {
        viewDelegate.title = getString(R.string.activity_title_new_station)
        viewDelegate.clean()
    }

    override fun editMode(name: String, url: String) {
        viewDelegate.title = getString(R.string.activity_title_edit_station)
        viewDelegate.bindToData(name, url)
    }

    /**
     * The resource id is turned into text here, so the delegate only ever handles strings.
     */
    override fun errorName(@StringRes res: Int) {
        viewDelegate.errorName = getString(res)
    }

    override fun errorStreamUrl(@StringRes res: Int) {
        viewDelegate.errorStreamUrl = getString(res)
    }

    override fun cleanErrors() {
        viewDelegate.cleanErrors()
    }

    /**
     * Each widget is looked up from vRoot on first access. The init block touches the toolbar, the
     * save button and the stream field, so those three are resolved as soon as the delegate is
     * constructed.
     */
    private class ViewDelegate(vRoot: View) : BaseViewDelegate(vRoot) {

        companion object {
            private const val STREAM_PREFIX = "http://"
        }

        var onBackClick: (() -> Unit)? = null

        var onSaveClick: ((String, String) -> Unit)? = null

        private val vToolbar: Toolbar by lazy { vRoot.findViewById<Toolbar>(R.id.toolbar) }

        private val edtRadioName: EditText by lazy { vRoot.findViewById<EditText>(R.id.edt_radio_name) }

        private val edtStreamUrl: EditText by lazy { vRoot.findViewById<EditText>(R.id.edt_stream_url) }

        private val tilRadioName: TextInputLayout by lazy { vRoot.findViewById<TextInputLayout>(R.id.til_radio_name) }

        private val tilStreamUrl: TextInputLayout by lazy { vRoot.findViewById<TextInputLayout>(R.id.til_stream_url) }

        private val fabSave: FloatingActionButton by lazy { vRoot.findViewById<FloatingActionButton>(R.id.fab_save) }

        init {
            vToolbar.setNavigationOnClickListener { onBackClick?.invoke() }

            fabSave.setOnClickListener { onSaveClick?.invoke(edtRadioName.text.toString(), edtStreamUrl.text.toString()) }

            // Pre-fills the URL scheme whenever the stream field is blank
            edtStreamUrl.setOnFocusChangeListener { _, _ ->
                if (edtStreamUrl.text.isNullOrBlank()) {
                    // The focus flag is ignored, so this runs both when the field gains focus and
                    // when it loses it. A field that is still blank therefore keeps the prefix
                    // after focus leaves it.
                    edtStreamUrl.setText(STREAM_PREFIX)
                    // Places the cursor after the prefix, at position 7.
                    edtStreamUrl.setSelection(edtStreamUrl.length())
                }
            }
        }

        /**
         * Reading this property throws NotImplementedError, so it must only be assigned.
         */
        var title: String
            get() = TODO("Property set only")
            set(value) {
                vToolbar.title = value
            }

        var errorName: String
            get() = TODO("Property set only")
            set(value) {
                tilRadioName.error = value
                // If both error setters run, focus ends on whichever field was set last.
                edtRadioName.requestFocus()
            }

        var errorStreamUrl: String
            get() = TODO("Property set only")
            set(value) {
                tilStreamUrl.error = value
                edtStreamUrl.requestFocus()
            }

        fun bindToData(name: String, url: String) {
            edtRadioName.setText(name)
            // Moves the cursor to the end of the filled-in text.
            edtRadioName.setSelection(edtRadioName.length())

            edtStreamUrl.setText(url)
            edtStreamUrl.setSelection(edtStreamUrl.length())
        }

        fun clean() {
            // Empties both fields but keeps any error messages; cleanErrors removes those
            // separately.
            edtRadioName.setText(null)
            edtStreamUrl.setText(null)
        }

        fun cleanErrors() {
            tilRadioName.error = null
            tilStreamUrl.error = null
        }
    }
}
