/*
 * Shows a discount coupon in a list row with an optional title. A copy control puts the coupon on
 * the system clipboard as plain text and shows a long toast.
 */
package app.ui.deals

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JDiscountCode

class DiscountCodeViewHolder(private val container: View) : RecyclerView.ViewHolder(container) {
    fun bindDiscountCode(item: JDiscountCode, showTitle: Boolean) {
        container.findViewById<MyMediumTextView>(R.id.tvDiscountCodeItemTitle).visibility =
            if (showTitle) View.VISIBLE else View.GONE

        container.findViewById<MyTextView>(R.id.tvCode).text = item.coupon

        // The listener is replaced on each bind, so a recycled row copies the coupon of the item
        // it currently shows.
        container.findViewById<MyTextView>(R.id.tvCopy).setOnClickListener { copyCode(item,it)}
    }
    /**
     * The clip label is fixed; only item.coupon is copied as the clip text.
     */
    private fun copyCode(item: JDiscountCode, v: View) {
        (container.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
            ClipData.newPlainText("Couponia discount code", item.coupon)
        )
        Toast.makeText(container.context, "کد تخفیف کپی شد.", Toast.LENGTH_LONG).show()
    }
}
