/*
 * Shows a popup that requests a new discount code for one deal and lets the user copy it.
 * newInstance puts the deal id into the arguments, and onViewCreated copies it into the presenter,
 * wires the close and copy clicks, and starts the request. The presenter reports back through
 * showDiscountCode, which closes the progress indicator and fills in the code text. Copying does
 * nothing until the presenter holds a code.
 */
package app.discount2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import app.ui.BaseScreenFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import java.lang.ref.WeakReference

class DiscountCodeFragment : BaseScreenFragment()
{
    private val presenter = NewCodePresenter(WeakReference(this))

    companion object {
        fun newInstance(dealId: String): DiscountCodeFragment
        {
            val fragment = DiscountCodeFragment()
            val args = Bundle()
            // This key must match the one read back in onViewCreated.
            args.putString("key_deal_id", dealId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        return inflater.inflate(R.layout.fragment_new_discount, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        if (arguments?.containsKey("key_deal_id") == true) {
            presenter.dealId = arguments?.getString("key_deal_id")
        }

        requireView().findViewById<MyObranorTextView>(R.id.button_close_popup).apply {
            setOnClickListener(::onCloseClicked)
        }

        requireView().findViewById<RelativeLayout>(R.id.vwBottom).apply {
            setOnClickListener(::onCopyClicked)
        }

        // Without a deal id no request is made and no progress indicator is shown.
        if (presenter.dealId != null) {
            showProgressHUD()
            presenter.requestNewCode()
        }
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    private fun onCloseClicked(v: View)
    {
        screenController?.dismiss()
    }

    private fun onCopyClicked(v: View)
    {
        copyDiscountCode()
    }

    fun showDiscountCode()
    {
        // Dismissed first so the progress closes even when no code is shown, as happens after a
        // failed request.
        dismissProgressDialog()

        // After a failure newCode keeps its earlier value, so the text stays as it was.
        if (presenter.newCode != null) {
            requireView().findViewById<MyTextView>(R.id.tvNewCode).apply {
                text = presenter.newCode
            }
        }
    }

    fun copyDiscountCode()
    {
        if (presenter.newCode == null) return

        // The clipboard service is looked up through the fragment's context, so this needs an
        // attached fragment.
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("Obranor discount code", presenter.newCode)
        clipboard!!.setPrimaryClip(clip)
        // Confirms the copy with a long toast.
        Toast.makeText(context, "کد تخفیف کپی شد.", Toast.LENGTH_LONG).show()
    }
}
