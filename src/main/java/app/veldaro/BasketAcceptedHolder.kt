/*
 * Shows one confirmation row in a RecyclerView. The text view is looked up once, the header
 * container gets a small elevation at construction, and each bind writes a message containing the
 * basket id.
 */
package app.veldaro

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.util.dpToPx
import app.util.prependRtlMark
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import androidx.core.view.ViewCompat

class BasketAcceptedHolder(val view: View) : RecyclerView.ViewHolder(view) {

    private val basketText = itemView.findViewById<MyTextView>(R.id.text_basketAccepted)

    init {
        itemView.findViewById<LinearLayout>(R.id.header_container).apply {
            // The 2 dp elevation is converted to pixels for the device's density and applied
            // through ViewCompat.
            ViewCompat.setElevation(this, view.context.dpToPx(2).toFloat())
        }
    }

    fun bind(basketId: String) {
        // The id is placed into the message before the digit conversion runs, so the conversion
        // covers its characters too. The mark is prepended last, after that conversion.
        basketText.text = ("سبد شما با شماره سفارش $basketId ثبت گردید").toPersianDigits().prependRtlMark()
    }
}
