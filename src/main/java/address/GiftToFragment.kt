/*
 * Shows a form for a gift receiver's name, email and message, filled in beforehand when
 * newInstance is given a JGiftTo. newInstance stores that object under the "giftTo" argument, and
 * onViewCreated reads it back and fills the fields. Tapping the bottom bar validates the name and
 * email, flattens whitespace in the message and posts a new JGiftTo through EventPoster. It then
 * hides the keyboard and goes back. The close button asks screenController to dismiss. Views found
 * through findCachedViewById stay cached until onDestroyView clears them.
 */
package address

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.common.EventPoster
import app.common.InputType
import app.common.InputValidator
import app.ui.BaseScreenFragment
import app.util.hideKeyboard
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyEditText
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.models.JGiftTo
import java.lang.ref.WeakReference

class GiftToFragment : BaseScreenFragment() {
    private val presenter: GiftToPresenter = GiftToPresenter(WeakReference<GiftToFragment>(this))
    private var giftTo: JGiftTo? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The argument exists only when newInstance received a non-null giftTo; otherwise the
        // fields start empty.
        if (arguments?.getParcelable<JGiftTo>("giftTo") != null) {
            giftTo = arguments?.getParcelable<JGiftTo>("giftTo")
            populateFields()
        }

        (findCachedViewById(R.id.vwBottom) as RelativeLayout).setOnClickListener {
            if (validateInputs()) {
                var giftMessage = (findCachedViewById(R.id.giftMessage) as MyEditText).text.toString()
                // Line breaks become spaces first, then the next step collapses runs of
                // whitespace, so "Happy\n\n  birthday" becomes "Happy birthday".
                giftMessage = giftMessage.replace(System.getProperty("line.separator") ?: "", " ")
                giftMessage = giftMessage.replace(Regex("\\s+"), " ")

                EventPoster.sendGiftToChanged(
                    JGiftTo(
                        (findCachedViewById(R.id.nameGiftTo) as MyEditText).text.toString(),
                        (findCachedViewById(R.id.emailGiftTo) as MyEditText).text.toString(),
                        giftMessage))
                hideKeyboard(view)
                // Going back runs only after the event is posted, so listeners see the new value
                // before this screen leaves.
                activity?.onBackPressed()
            }
        }

        (findCachedViewById(R.id.button_close_popup) as MyObranorTextView).setOnClickListener {
            screenController?.dismiss()
        }
    }

    private fun populateFields() {
        (findCachedViewById(R.id.nameGiftTo) as MyEditText).setText(giftTo?.receiverName)
        (findCachedViewById(R.id.emailGiftTo) as MyEditText).setText(giftTo?.receiverEmail)
        (findCachedViewById(R.id.giftMessage) as MyEditText).setText(giftTo?.message)
    }

    /**
     * Checks stop at the first field that fails, so the email is not validated while the name is
     * invalid.
     */
    private fun validateInputs(): Boolean {
        if (!InputValidator.validateWithError(findCachedViewById(R.id.nameGiftTo) as MyEditText, InputType.NAME)) {
            return false
        }

        if (!InputValidator.validateWithError(findCachedViewById(R.id.emailGiftTo) as MyEditText, InputType.EMAIL)) {
            return false
        }

        return true
    }

    // Companion object for the factory method
    companion object Factory {
        fun newInstance(giftTo: JGiftTo? = null): GiftToFragment {
            val fragment = GiftToFragment()
            if (giftTo != null) {
                val bundle = Bundle()
                bundle.putParcelable("giftTo", giftTo)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gift_to, container, false)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Clearing the cache stops a later view hierarchy from getting views that belong to the
     * destroyed one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    // Looks up a view by id, keeping found views in viewCache
    fun findCachedViewById(id: Int): View? {
        // On a miss this calls findViewById; a null result is not stored, so a later call tries
        // again. It returns null when the fragment has no view.
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    // Cache for storing previously created views
    private val viewCache = mutableMapOf<Int, View>()
}
