/*
 * Binds an optional address to a recycler row, either showing it as one Persian-formatted line or
 * collapsing the row when the address is null. The row's layout height is captured on the first
 * bind and restored each time the holder is reused for a real address, since the null branch
 * zeroes it.
 */
package app.ui.gateways

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JAddress
import app.util.toPersianDigits

class AddressViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    private val addressText: MyTextView = view.findViewById(R.id.tvAddress)
    private val contentLayout: ConstraintLayout = view.findViewById(R.id.paymentAddressContent)
    private var rowHeight: Int? = null

    fun bind(address: JAddress?) {
        // The height is cached before any null bind can set it to 0, so even if the first bind is
        // null, a later non-null bind restores the real height.
        val height = rowHeight ?: view.layoutParams.height.also { rowHeight = it }
        if (address != null) {
            contentLayout.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
            view.layoutParams.height = height
            // State, city, address and postal code are joined with Persian commas, and line breaks
            // inside the address become commas. A phone number takes precedence over a mobile
            // number, and the national code goes on its own line only when it is non-empty.
            addressText.text = "${address.stateName}، ${address.cityName}، ${address.address.toPersianDigits().replace(System.getProperty("line.separator") ?: "", "،")}، کدپستی: ${address.zipCode.toPersianDigits()}" +
                    (if (address.phone != null) {
                        "، تلفن: ${address.phone.toPersianDigits()}"
                    } else if (address.mobile != null) {
                        "، تلفن: ${address.mobile.toPersianDigits()}"
                    } else {
                        ""
                    }) + (if (address.nationalCode.isNullOrEmpty()) {
                ""
            } else {
                "${System.getProperty("line.separator")}کد ملی :${address.nationalCode.toPersianDigits()}"
            })
        } else {
            // Both the content and the row itself are hidden, and the zeroed height is later
            // replaced from rowHeight.
            contentLayout.visibility = View.GONE
            view.visibility = View.GONE
            view.layoutParams.height = 0
        }
    }
}
