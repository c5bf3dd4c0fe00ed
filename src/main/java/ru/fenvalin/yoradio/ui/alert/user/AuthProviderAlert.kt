/*
 * Shows a dialog offering three sign-in providers and reports the chosen one through a
 * caller-supplied callback. onCreateDialog inflates the layout and hands it to the nested
 * ViewDelegate, which ties each button to a callback slot. It then fills those slots with lambdas
 * that map the button to a SocialManager.Provider value and dismiss the dialog. With no callback
 * set, a tap only closes the dialog.
 */
package ru.fenvalin.yoradio.ui.alert.user

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.arellomobile.mvp.MvpAppCompatDialogFragment
import ru.fenvalin.yoradio.R
import ru.fenvalin.yoradio.manager.auth.SocialManager
import ru.fenvalin.yoradio.mvp.common.BaseViewDelegate

class AuthProviderAlert : MvpAppCompatDialogFragment() {

    /**
     * Must be set by the caller before a tap; it is invoked once per selection, just before
     * dismissal.
     */
    var onProviderSelected: ((SocialManager.Provider) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val view = LayoutInflater.from(activity).inflate(R.layout.alert_auth, null, false)
        val viewDelegate = ViewDelegate(view)
        viewDelegate.onVkProviderClick = {
            onProviderSelected?.invoke(SocialManager.Provider.VK)
            dismiss()
        }
        viewDelegate.onFacebookProviderClick = {
            onProviderSelected?.invoke(SocialManager.Provider.FACEBOOK)
            dismiss()
        }
        viewDelegate.onGoogleProviderClick = {
            onProviderSelected?.invoke(SocialManager.Provider.GOOGLE)
            dismiss()
        }

        // The dialog built here is returned instead of the one from super, so the inflated layout
        // is the whole dialog content.
        return AlertDialog.Builder(context!!)
                .setView(viewDelegate.vRoot)
                .create()
    }

    private class ViewDelegate(vRoot: View) : BaseViewDelegate(vRoot) {
        private val btnVkProvider by findView<Button>(R.id.btn_auth_vk)
        private val btnFacebookProvider by findView<Button>(R.id.btn_auth_facebook)
        private val btnGoogleProvider by findView<Button>(R.id.btn_auth_google)

        var onVkProviderClick: (() -> Unit)? = null
        var onFacebookProviderClick: (() -> Unit)? = null
        var onGoogleProviderClick: (() -> Unit)? = null

        /**
         * The listeners read the callback fields at click time, so lambdas assigned after
         * construction, as onCreateDialog does, still take effect.
         */
        init {
            btnVkProvider.setOnClickListener { onVkProviderClick?.invoke() }
            btnFacebookProvider.setOnClickListener { onFacebookProviderClick?.invoke() }
            btnGoogleProvider.setOnClickListener { onGoogleProviderClick?.invoke() }
        }
    }

    companion object {
        @JvmField
        var TAG = "ru.fenvalin.yoradio.AuthProviderAlert"

        @JvmStatic
        fun newInstance(): AuthProviderAlert {
            return AuthProviderAlert()
        }

    }
}
