/*
 * Builds three NbAlertDialog prompts that share one layout. Each has a close icon tinted with the
 * tertiary text colour, a title, the caller's message, a positive button and a negative button.
 * The positive button hands a new destination fragment to the caller's pushFragment and then
 * dismisses the dialog; the negative button only dismisses. The methods differ only in title and
 * destination: LoginFragment, LoginTabsFragment with a tab argument, or RegisterFragment. Each
 * returns the result of build() and calls no show method itself. All of them are cancelable.
 */
package app.common

import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.auth.LoginFragment
import app.auth.LoginTabsFragment
import app.register.RegisterFragment
import app.ui.BaseScreenFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JIcon

class DialogFactory(private val context: Context) {

    /**
     * Uses the login title and leads to the plain login screen.
     */
    fun showLoginRequiredDialog(fragment: BaseScreenFragment, message: String): NbAlertDialog {
        return NbAlertDialog.NbAlertDialogBuilder(context)
            .setIcon(
                JIcon(
                    context.getString(R.string.ic_close),
                    ContextCompat.getColor(context, R.color.colorTextTertiary)
                )
            )
            .setTitle(context.getString(R.string.alert_dialog_login_title))
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.alert_dialog_positive_secondary)) { dialog, which ->
                fragment.pushFragment(LoginFragment())
                // Dismissal comes after the push, so navigation is requested before the dialog
                // goes away.
                dialog.dismiss()
            }
            .setNegativeButton(context.getString(R.string.alert_dialog_negative_secondary)) { dialog, which -> dialog.dismiss() }
            .setCancelable(true)
            .build()
    }

    /**
     * Same text as the login-required dialog, but its destination is the tabbed login screen.
     */
    fun showLoginPromptDialog(fragment: BaseScreenFragment, message: String): NbAlertDialog {
        return NbAlertDialog.NbAlertDialogBuilder(context)
            .setIcon(
                JIcon(
                    context.getString(R.string.ic_close),
                    ContextCompat.getColor(context, R.color.colorTextTertiary)
                )
            )
            .setTitle(context.getString(R.string.alert_dialog_login_title))
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.alert_dialog_positive_secondary)) { dialog, which ->
                fragment.pushFragment(LoginTabsFragment().apply {
                    // Stores 1 under the key tabItem. The key must match what LoginTabsFragment
                    // reads from its arguments to pick the starting tab.
                    arguments = Bundle().apply {
                        putInt("tabItem", 1)
                    }
                })
                dialog.dismiss()
            }
            .setNegativeButton(context.getString(R.string.alert_dialog_negative_secondary)) { dialog, which -> dialog.dismiss() }
            .setCancelable(true)
            .build()
    }

    /**
     * Uses the complete-info title and leads to RegisterFragment.
     */
    fun showCompleteInfoDialog(fragment: BaseScreenFragment, message: String): NbAlertDialog {
        return NbAlertDialog.NbAlertDialogBuilder(context)
            .setIcon(
                JIcon(
                    context.getString(R.string.ic_close),
                    ContextCompat.getColor(context, R.color.colorTextTertiary)
                )
            )
            .setTitle(context.getString(R.string.alert_dialog_complete_info_title))
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.alert_dialog_positive_secondary)) { dialog, which ->
                fragment.pushFragment(RegisterFragment())
                dialog.dismiss()
            }
            .setNegativeButton(context.getString(R.string.alert_dialog_negative_secondary)) { dialog, which -> dialog.dismiss() }
            .setCancelable(true)
            .build()
    }
}
