/*
 * Shows a loading dialog with no title bar, whose content is a layout inflated by a nested
 * builder. The builder creates the dialog, fills the layout's title with the loading string,
 * applies the cancel behaviour and hands the view to the dialog through setView. The dialog
 * installs that view only in onCreate, which runs when it is first shown, so setView must come
 * before show().
 */
package app.common

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView

class LoadingDialog(context: Context) : Dialog(context) {

    private var contentView:View? = null

    /**
     * Without a stored view the dialog opens with no content; requestWindowFeature has to run
     * before setContentView, or the platform throws.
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

    override fun show() {
        super.show()
    }

    class LoadingDialogBuilder(private val context: Context) {
        private var loadingText: String = context.getString(R.string.loading_text)
        private var cancelable: Boolean = false
        private var dismissListener: DialogInterface.OnDismissListener? = null

        fun build(): LoadingDialog {

            // dialog initialization
            val dialog = LoadingDialog(context)
            val layoutInflater = LayoutInflater.from(context)
            val dialogView: View = layoutInflater.inflate(R.layout.my_custom_loading_dialog, null, false)

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val tvTitle = dialogView.findViewById<MyTextView>(R.id.tvTitle)
            tvTitle.text = loadingText

            // With cancelable false, neither the back key nor a touch outside cancels the dialog;
            // true enables both.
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

        fun setCancelable(cancelable:Boolean): LoadingDialogBuilder {
            this.cancelable = cancelable
            return this
        }

    }
}
