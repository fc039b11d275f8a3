/*
 * Binds a banner row in one of two styles, chosen by a type constant from DiscountsAdapter. The
 * company-discount style and the other-discounts style each set the card background, the message
 * text and color, and the button text, color and background. The button's click listener is
 * attached after the style is chosen, on every bind, whatever the type.
 */
package app.discount

import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyTextView

class FixedDiscountViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    fun bindFixedDiscount(type: Int, onButtonClick: () -> Unit) {
        // Only the two adapter constants match and there is no else branch. Any other type leaves
        // the card, message and button styled as the row was last bound.
        when (type) {
            DiscountsAdapter.TYPE_GET_COMPANY_DISCOUNT -> {
                // This style pairs a light sunset card with a disabled-white message and a white
                // button with sunset text.
                view.findViewById<CardView>(R.id.fixedDiscountContainer)
                    .setBackgroundColor(ContextCompat.getColor(view.context, R.color.color_sunset_light))
                view.findViewById<MyTextView>(R.id.tvFixedMessage)
                    .text = view.context.getString(R.string.color_based_discounts)
                view.findViewById<MyTextView>(R.id.tvFixedMessage)
                    .setTextColor(ContextCompat.getColor(view.context, R.color.color_white_disabled))
                view.findViewById<MyButton>(R.id.btnFixed)
                    .setTextColor(ContextCompat.getColor(view.context, R.color.color_sunset))
                view.findViewById<MyButton>(R.id.btnFixed)
                    .text = view.context.getString(R.string.activate_now)
                view.findViewById<MyButton>(R.id.btnFixed)
                    .setBackgroundResource(R.drawable.shape_layout_white)
            }

            DiscountsAdapter.TYPE_OTHER_DISCOUNTS -> {
                // The reverse scheme: a sunrise card with sunset message text and a primary-shaped
                // button with disabled-white text.
                view.findViewById<CardView>(R.id.fixedDiscountContainer)
                    .setBackgroundColor(ContextCompat.getColor(view.context, R.color.color_sunrise))
                view.findViewById<MyTextView>(R.id.tvFixedMessage)
                    .text = view.context.getString(R.string.expired_discounts)
                view.findViewById<MyTextView>(R.id.tvFixedMessage)
                    .setTextColor(ContextCompat.getColor(view.context, R.color.color_sunset))
                view.findViewById<MyButton>(R.id.btnFixed)
                    .setTextColor(ContextCompat.getColor(view.context, R.color.color_white_disabled))
                view.findViewById<MyButton>(R.id.btnFixed)
                    .text = view.context.getString(R.string.prediscounts)
                view.findViewById<MyButton>(R.id.btnFixed)
                    .setBackgroundResource(R.drawable.shape_layout_primary)
            }
        }
        // Setting the listener on each bind replaces the one from the row's previous item. The
        // lambda takes no arguments, so the caller decides what the tap does.
        view.findViewById<MyButton>(R.id.btnFixed).setOnClickListener { onButtonClick() }
    }
}
