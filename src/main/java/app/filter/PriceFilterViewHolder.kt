/*
 * Binds a min or max price filter to an input field, choosing the hint by whether the item's name
 * is max. When the field loses focus, the typed number is written into the item's value. It is
 * then checked against fixedValue, as an upper bound for max or a lower bound for min, and the
 * error row appears only when fixedValue is set and the bound is crossed. Gaining focus hides the
 * error again.
 */
package app.filter

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.util.formatGrouped
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyPriceEditText
import com.DalvaDex.Obranor.app.components.widgets.MyTextInputLayoutColor
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JFilterItem

class PriceFilterViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val priceInput: MyPriceEditText = view.findViewById(R.id.price_filer_input)!!
    val errorText: MyTextView = view.findViewById(R.id.price_filter_error_txt)!!
    val errorLayout: LinearLayout = view.findViewById(R.id.price_filter_error)!!
    val inputLayout: MyTextInputLayoutColor = view.findViewById(R.id.myTextInputLayoutColor)!!


    fun bind(filter: JFilterItem, index: Int, onPriceChange: () -> Unit) {
        if (filter.name == "max") {
            inputLayout.setHint("قیمت تا")
        } else {
            inputLayout.setHint("قیمت از")
        }

        // Each bind hides the error row, so a recycled holder starts without a stale message.
        priceInput.setText("${filter.value}")
        errorLayout.visibility = View.GONE

        // Setup focus listener
        priceInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                try {
                    validatePrice(filter)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            } else {
                errorLayout.visibility = View.GONE
            }
        }
    }

    private fun validatePrice(item: JFilterItem) {
        if (item.name == "max") {
            // Max price must be less than or equal to fixedValue
            item.value = priceInput.getIntegerValue().toLong()
            // For example, with fixedValue 500000 an input of 600000 shows the error, while 500000
            // passes because the check is strictly greater.
            if (priceInput.getIntegerValue().toLong() > (item.fixedValue ?: 0L)) {
                if (item.fixedValue != null) {
                    errorLayout.visibility = View.VISIBLE
                    errorText.setText("قیمت وارد شده باید کمتر از ${item.fixedValue?.formatGrouped()} تومان باشد")
                }
            }
        } else {
            // Min price must be greater than or equal to fixedValue
            item.value = priceInput.getIntegerValue().toLong()
            if (priceInput.getIntegerValue().toLong() < (item.fixedValue ?: 0L)) {
                if (item.fixedValue != null) {
                    errorLayout.visibility = View.VISIBLE
                    errorText.setText("قیمت وارد شده باید بیشتر از ${item.fixedValue?.formatGrouped()} تومان باشد")
                }
            }
        }
    }
}
