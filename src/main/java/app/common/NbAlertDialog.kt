/*
 * Builds and shows an alert dialog from a custom layout that holds an optional icon, a message and
 * up to two buttons. The nested builder collects the settings through chained setters. Then
 * build() inflates the layout, copies the settings onto its dialog view, wires the button clicks
 * back to the caller's listeners and passes the view to the dialog. As with the loading dialog,
 * onCreate installs that view only on first show, so build() must finish before show() is called.
 */
package app.common

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyDialogView
import com.DalvaDex.Obranor.models.JIcon

class NbAlertDialog(context: Context) : Dialog(context) {

    private var contentView:View? = null

    /**
     * The title bar is removed before content is set, because requesting a window feature after
     * content exists throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if(contentView != null) {
            setContentView(contentView!!)
        }
    }

    fun setView(contentView:View) {
        this.contentView = contentView
    }

    class NbAlertDialogBuilder(private val context: Context) {
        private var icon: JIcon? = null
        private var title: String? = null
        private var message: SpannableString? = null
        private var positiveText: String? = null
        private var negativeText: String? = null
        private var cancelable: Boolean = false
        /**
         * Each listener receives the built dialog and DialogInterface.BUTTON_POSITIVE or
         * BUTTON_NEGATIVE, matching the shape of the platform's dialog click listener.
         */
        private var positiveListener: ((dialogInterface: DialogInterface, which: Int) -> Unit)? = null
        private var negativeListener: ((dialogInterface: DialogInterface, which: Int) -> Unit)? = null
        private var dismissListener: DialogInterface.OnDismissListener? = null

        fun setNegativeButton(negativeButtonText: String, listener: (DialogInterface, Int) -> Unit): NbAlertDialogBuilder {
            negativeText = negativeButtonText
            negativeListener = listener
            return this
        }

        fun setPositiveButton(
            positiveButtonText: String,
            listener: (DialogInterface, Int) -> Unit
        ): NbAlertDialogBuilder {
            positiveText = positiveButtonText
            positiveListener = listener
            return this
        }

        fun build(): NbAlertDialog {

            // dialog initialization
            val dialog = NbAlertDialog(context)
            val layoutInflater = LayoutInflater.from(context)
            val dialogView: View = layoutInflater.inflate(R.layout.my_custom_dialog, null, false)

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val myDialog = dialogView.findViewById<MyDialogView>(R.id.myDialogView)
            // setMessage must have been called before build; with no message the !! throws
            // NullPointerException.
            myDialog.setMessage(message!!)
            myDialog.positiveBtt?.text = positiveText
            myDialog.negativeBtt?.text = negativeText

            // icon
            if (!icon?.char.isNullOrEmpty()) {
                myDialog.setIcon(icon!!)
            }

            // positive Btt
            if(!positiveText.isNullOrEmpty()) {
                myDialog.positiveBtt?.apply {
                    visibility = View.VISIBLE
                }
            }


            // The click handler only forwards to the listener; nothing here dismisses the dialog,
            // so a listener that should close it must call dismiss on the DialogInterface.
            myDialog.positiveBtt?.setOnClickListener {
                positiveListener?.invoke(dialog, DialogInterface.BUTTON_POSITIVE)
            }

            // negative Btt
            if(!negativeText.isNullOrEmpty()) {
                myDialog.negativeBtt?.apply {
                    visibility = View.VISIBLE
                }
            }

            myDialog.negativeBtt?.setOnClickListener {
                negativeListener?.invoke(dialog, DialogInterface.BUTTON_NEGATIVE)
            }

            // The divider line is hidden unless both texts are non-empty: setting only a positive
            // text hides it, while setting both keeps it.
            if(positiveText.isNullOrEmpty() or negativeText.isNullOrEmpty()) {
                myDialog.setLineVisible(false)
            }



            dialog.setCancelable(cancelable)
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true)
            }

            // handle dismiss
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener)
            }

            // setting view inside the dialog
            dialog.setView(dialogView)

            return dialog
        }

        fun setCancelable(cancelable:Boolean): NbAlertDialogBuilder {
            this.cancelable = cancelable
            return this
        }

        fun setIcon(dialogIcon: JIcon): NbAlertDialogBuilder {
            icon = dialogIcon
            return this
        }

        fun setMessage(message: String): NbAlertDialogBuilder {
            this.message = SpannableString(message)
            return this
        }

        fun setTitle(title: String): NbAlertDialogBuilder {
            this.title = title
            return this
        }

    }
}
