/*
 * An organisation code form: submit shows progress and passes the typed code to the presenter,
 * which answers through showMessage when the code is accepted or showError when it is not. The
 * presenter holds this fragment only weakly.
 */
package app.orgcodeview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.orgcode.OrgCodePresenter
import app.ui.BaseScreenFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyEditText
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import java.lang.ref.WeakReference

/**
 * Popup of the settings screen where the user enters an organisation code; the code is sent by
 * OrgCodePresenter and the popup closes once the server accepts it.
 */
class OrgCodeView : BaseScreenFragment() {

    private val presenter = OrgCodePresenter(WeakReference(this))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_org_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MyButton>(R.id.button_submit).setOnClickListener {
            showProgressHUD()
            // The text is read when the button is clicked, so the latest input is sent, and an
            // empty field is sent as an empty string.
            presenter.verifyOrgCode(view.findViewById<MyEditText>(R.id.edittext_organizationCode).text.toString())
        }
        view.findViewById<MyObranorTextView>(R.id.button_close_popup).setOnClickListener { screenController?.dismiss() }
    }

    /**
     * This is the success path: after the toast the popup is dismissed. The toast is skipped when
     * the fragment has no context.
     */
    fun showMessage(message: String) {
        dismissProgressDialog()
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
        screenController?.dismiss()
    }

    /**
     * Unlike showMessage, this leaves the popup open so the user can correct the code and submit
     * again.
     */
    fun showError(message: String) {
        dismissProgressDialog()
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }
}
