/*
 * Inflates the email dialog, wires submit and close, and hands a validated address to
 * EmailPresenter. Both of the presenter's callbacks reach showMessage, which ends the progress
 * HUD. Success also reaches dismissDialog, which hides the keyboard and then closes the screen
 * through the activity's back handling.
 */
package app.discount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import app.common.InputType
import app.common.InputValidator
import app.ui.BaseScreenFragment
import app.util.hideKeyboard
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyEditTextWithError
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import java.lang.ref.WeakReference

/**
 * Dialog that collects an email address to subscribe. EmailPresenter reports back through
 * showMessage and dismissDialog.
 */
class EmailDialogFragment : BaseScreenFragment() {
    /**
     * The presenter holds this fragment only weakly, so late network callbacks can find it gone
     * and skip it.
     */
    private val presenter = EmailPresenter(WeakReference(this))
    private fun onSubmitClicked(view: View) {
        // Both checks must pass before a request is sent. The progress HUD appears only then, and
        // showMessage hides it again.
        if (requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).checkValidAndFocus) {
            if (InputValidator.validateCustomField(
                    requireView().findViewById<MyEditTextWithError>(
                        R.id.input_layout_email
                    ), type = InputType.EMAIL
                )
            ) {
                showProgressHUD()
                // The address is read from the same input widget at the moment of sending.
                presenter.sendEmail(requireView().findViewById<MyEditTextWithError>(R.id.input_layout_email).text)
            }
        }
    }

    private fun onCloseClicked(view: View) {
        // Closing goes through the nullable screen controller, so without a controller the tap
        // does nothing.
        screenController?.dismiss()
    }

    fun showMessage(message: String) {
        // Both the success and failure paths call this, so the HUD shown on submit is always ended
        // before the toast.
        dismissProgressDialog()
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    fun dismissDialog() {
        // The keyboard is hidden while the view is still attached, and only then is the back
        // action used to close the dialog.
        view?.hideKeyboard()
        (activity)?.onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_email_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RelativeLayout>(R.id.vwBottom).setOnClickListener { onSubmitClicked(it) }
        requireView().findViewById<MyObranorTextView>(R.id.button_close_popup).setOnClickListener { onCloseClicked(it) }
    }
}
