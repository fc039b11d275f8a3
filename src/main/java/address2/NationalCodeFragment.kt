/*
 * Shows a popup that collects a national code for the JAddress passed in its arguments.
 * newInstance stores the address under the "address" key, and onViewCreated hands it to the
 * presenter or dismisses the popup if it is absent. After every edit, a text watcher re-checks the
 * field with InputValidator and enables and restyles the bottom submit view to match the result. A
 * click on that view sends the current text to presenter.submitCode. On success the presenter
 * calls onNationalCodeSaved, which posts the code through EventPoster and dismisses the popup.
 */
package address2

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import app.common.EventPoster
import app.common.InputType
import app.common.InputValidator
import app.ui.BaseScreenFragment
import app.util.resolveThemeAttrColor
import app.util.resolveThemeAttrResourceId
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyEditText
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.models.JAddress
import java.lang.ref.WeakReference

class NationalCodeFragment : BaseScreenFragment(){
    /**
     * Built when the fragment is constructed; the presenter holds this fragment only through a
     * WeakReference and checks it before each callback.
     */
    val presenter: AddressPresenter = AddressPresenter(WeakReference(this))

    /**
     * The presenter calls this from its error callback with the failure message.
     */
    fun showToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached to the container here; the fragment machinery attaches it.
        return inflater.inflate(R.layout.national_code_input, container, false)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // inject of address
        val t = arguments?.getSerializable("address");
        // The address must reach the presenter before any submit, because submitCode reads
        // address.id.
        if (t is JAddress) {
            presenter.address = t
        } else close()


        // default for submit Button
        requireView().findViewById<RelativeLayout>(R.id.vwBottom).setEnabled(false)


        // define watcher for National code Edit
        requireView().findViewById<MyEditText>(R.id.edNationalCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The whole field is validated after every change, passing
                // InputType.NATIONAL_CODE, 11 and false as given, and the result alone sets the
                // button state.
                if (InputValidator.validateWithError(
                        requireView().findViewById(R.id.edNationalCode), InputType.NATIONAL_CODE, 11, false)) {
                    // Valid input enables the submit view, gives it the danger colour and shows
                    // the themed check icon.
                    requireView().findViewById<RelativeLayout>(R.id.vwBottom).setEnabled(true)
                    requireView().findViewById<RelativeLayout>(R.id.vwBottom).setBackgroundColor(ContextCompat.getColor(view.context, R.color.button_danger))
                    ViewCompat.setBackground(requireView().findViewById(R.id.vwConfirmTxt), ResourcesCompat.getDrawable(view.context.resources, view.context.resolveThemeAttrResourceId(R.attr.icCheck), null))
                }  else {
                    // Invalid input reverses every change from the valid branch, so the button
                    // always reflects the latest validation.
                    requireView().findViewById<RelativeLayout>(R.id.vwBottom).setEnabled(false)
                    requireView().findViewById<RelativeLayout>(R.id.vwBottom).setBackgroundColor(view.context.resolveThemeAttrColor(R.attr.primary_gray))
                    ViewCompat.setBackground(requireView().findViewById(R.id.vwConfirmTxt), ResourcesCompat.getDrawable(view.context.resources, R.drawable.ic_chevron_left, null))
                }
            }
        })
        
        
        // submit button bottom
        requireView().findViewById<RelativeLayout>(R.id.vwBottom).setOnClickListener {
            // The text is read at click time, and the presenter drops repeated clicks while a
            // request is pending.
            presenter.submitCode(requireView().findViewById<MyEditText>(R.id.edNationalCode).text.toString())

        }


        // close button
        requireView().findViewById<MyObranorTextView>(R.id.button_close_popup).setOnClickListener {
            // Dismisses without submitting; if screenController is null, nothing happens.
            screenController?.dismiss()
        }

    }
    /**
     * Closes this popup.
     */
    private fun close() {
        screenController?.dismiss()
    }

    /**
     * The presenter calls this after a successful save; presenter.code holds the value that
     * submitCode sent.
     */
    fun onNationalCodeSaved(){
        EventPoster.sendNationalCodeAdded(presenter.code)
        close()
    }
    companion object {

        /**
         * The "address" key must match the one read in onViewCreated.
         */
        fun newInstance(obj: JAddress): NationalCodeFragment {
            val args = Bundle()
            args.putSerializable("address",obj)
            val fragment = NationalCodeFragment()
            fragment.arguments = args
            return fragment
        }

    }


}
