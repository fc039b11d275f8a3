/*
 * Binds the comment-entry row of a deal: a text field with a send button, and a warning line. A
 * text watcher keeps hasText in step with whether the field holds non-blank text, and recolors the
 * button to match. The keyboard send action and the button both check that flag before passing the
 * text to the deal fragment's presenter and clearing the field. Nothing responds until bind has
 * run, because bind installs every listener.
 */
package app.deal.holder

import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.deal.DealInfoAdapter
import app.util.resolveThemeAttrData
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyActionableEditText
import com.DalvaDex.Obranor.app.components.widgets.MyTextView

class AskViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The !! makes construction fail at once if the inflated layout lacks either view.
     */
    val editText = view.findViewById<MyActionableEditText>(R.id.actionableText_ask)!!
    val warningView = view.findViewById<MyTextView>(R.id.textView_warn)!!
    /**
     * Only the text watcher sets this. It is true when the trimmed text is non-empty, so a field
     * holding only spaces counts as empty and nothing is sent.
     */
    var hasText = false
    /**
     * Installs the listeners and the styled warning; dealAdapter is used only to reach the
     * presenter when text is sent.
     */
    fun bind(dealAdapter: DealInfoAdapter) {
        editText.itsEditText.addTextChangedListener(
                object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun afterTextChanged(s: Editable) {
                        if (!s.trim().isEmpty()) {
                            editText.itsButton.setTextColor(ContextCompat.getColor(editText.context, R.color.category_default))
                            hasText = true
                        } else {
                            editText.itsButton.setTextColor(editText.context.resolveThemeAttrData(R.attr.colorActionText))
                            hasText = false
                        }
                    }
                }
        )
        editText.itsEditText.setOnEditorActionListener { v, actionId, event -> onEditorAction(dealAdapter, v, actionId, event) }
        editText.itsButton.setOnClickListener { onSendClick(dealAdapter, it) }

        val str = SpannableString(warningView.context.getString(R.string.ask_warning))
        // Enlarges the first 12 characters of the warning text to 1.2 times the normal size.
        str.setSpan(RelativeSizeSpan(1.2f), 0, 12, 0)
        warningView.text = str
    }
    private fun onEditorAction(dealAdapter: DealInfoAdapter, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Consumes the send action and returns true even when nothing is submitted; other actions
        // return false so the default handling runs.
        return if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (hasText) {
                dealAdapter.dealFragment.presenter.submitComment(editText.itsEditText.text.toString())
                // Clearing fires afterTextChanged, which resets hasText to false and restores the
                // theme button color.
                editText.itsEditText.text?.clear()
            }
            true
        } else {
            false
        }
    }
    private fun onSendClick(dealAdapter: DealInfoAdapter, view: View) {
        if (hasText) {
            // Same submit-and-clear path as the keyboard send action, so both inputs behave alike.
            dealAdapter.dealFragment.presenter.submitComment(editText.itsEditText.text.toString())
            editText.itsEditText.text?.clear()
        }
    }
}
