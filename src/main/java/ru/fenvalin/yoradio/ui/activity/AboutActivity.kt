/*
 * Shows an about screen with the app version, links to legal pages and social links. onCreate
 * inflates the layout, wraps its root in the private ViewDelegate, then sets the delegate's
 * write-only properties and callbacks. The delegate turns button clicks into those callbacks.
 * Legal buttons open LegalActivity with the link as intent data, while social buttons open their
 * stored Uri in any activity that handles ACTION_VIEW.
 */
package ru.fenvalin.yoradio.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import ru.fenvalin.yoradio.BuildConfig
import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.mvp.common.BaseViewDelegate
import ru.fenvalin.yoradio.ui.LegalActivity

class AboutActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun newInstance(context: Context): Intent {
            return Intent(context, AboutActivity::class.java)
        }
    }

    /**
     * Keeps view lookups and click wiring here, so the activity only supplies values and
     * callbacks.
     */
    private class ViewDelegate(vRoot: View) : BaseViewDelegate(vRoot) {
        var onAgreementClick: (() -> Unit)? = null
        var onPrivacyClick: (() -> Unit)? = null
        /**
         * Receives the Uri stored in the clicked button's tag.
         */
        var onSocialClick: ((link: Uri) -> Unit)? = null

        // Write-only properties: reading them is not supported
        var version: String
            get() = TODO("Property set only")
            set(value) { txtVersion.text = value }
        var linkYoTuner: Uri
            get() = TODO("Property set only")
            set(value) { setLink(btnYoTuner, value) }
        var linkFacebook: Uri
            get() = TODO("Property set only")
            set(value) { setLink(btnFacebook, value) }
        var linkVk: Uri
            get() = TODO("Property set only")
            set(value) { setLink(btnVk, value) }
        var linkTwitter: Uri
            get() = TODO("Property set only")
            set(value) { setLink(btnTwitter, value) }

        private fun setLink(button: Button, uri: Uri) {
            button.tag = uri
            button.text = uri.toString().replace("http://", "www.")
        }

        private val txtVersion by findView<TextView>(R.id.txt_version)

        private val btnAgreement by findView<Button>(R.id.btn_agreement)
        private val btnPrivacy by findView<Button>(R.id.btn_privacy)

        private val btnYoTuner by findView<Button>(R.id.btn_yotuner)
        private val btnFacebook by findView<Button>(R.id.btn_facebook)
        private val btnVk by findView<Button>(R.id.btn_vk)
        private val btnTwitter by findView<Button>(R.id.btn_twitter)

        init {
            btnAgreement.setOnClickListener { onAgreementClick?.invoke() }
            btnPrivacy.setOnClickListener { onPrivacyClick?.invoke() }

            // One listener serves all four social buttons; a button whose link was never set has a
            // null tag, so its click is ignored.
            val onClick = View.OnClickListener {
                (it.tag as Uri?)?.let { onSocialClick?.invoke(it) }
            }
            btnYoTuner.setOnClickListener(onClick)
            btnFacebook.setOnClickListener(onClick)
            btnVk.setOnClickListener(onClick)
            btnTwitter.setOnClickListener(onClick)
        }
    }

    /**
     * Kept for the activity's lifetime because it holds the listeners set in onCreate.
     */
    private var viewDelegate: ViewDelegate? = null

    //region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        viewDelegate = ViewDelegate(findViewById(R.id.root)).apply {
            // The version text is formatted from the build's version name and code through a
            // string resource.
            version = getString(R.string.about_app_version,
                BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)

            linkYoTuner = Uri.parse("http://radio-app.example")
            linkFacebook = Uri.parse("https://facebook.com/sampleradio")
            linkVk = Uri.parse("https://vk.com/sampleradio")
            linkTwitter = Uri.parse("https://twitter.com/sampleradio")

            // Each legal link is read from a string resource at click time and passed as intent
            // data.
            onAgreementClick = { openLegal(Uri.parse(getString(R.string.legal_link_license))) }
            onPrivacyClick = { openLegal(Uri.parse(getString(R.string.legal_link_privacy))) }

            onSocialClick = { openLink(it) }
        }
    }
    //endregion

    //region private functions
    private fun openLegal(uri: Uri) {
        startActivity(Intent(this, LegalActivity::class.java).setData(uri))
    }

    private fun openLink(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)

        // Counts activities able to handle the view intent and treats a null result as zero. With
        // no handler, the click is logged to Crashlytics instead of calling startActivity, which
        // would otherwise throw ActivityNotFoundException.
        packageManager.queryIntentActivities(intent, 0)
            .let { if (it == null) 0 else it.size }
            .let { if (it > 0) startActivity(intent) else Crashlytics.logException(
                Exception("Исключение при нажатии социальной кнопки")) }
    }
    //endregion

}
