/*
 * Binds one saved address into a list row. bind writes the address text with Persian digits and a
 * leading RTL mark, and sends row, delete and edit taps to the caller's callbacks. It marks the
 * selected address by checking its radio button and painting both dividers in the accent color. It
 * also sets the bordered radio button's margins from the row's place in the list. Elevation is set
 * once when the holder is created, while bind reapplies everything else each time, so a recycled
 * row does not keep an earlier address's state.
 */
package app.holders

import android.view.View
import android.widget.RadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyRadioButtonWithBorder
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.util.dpToPx
import app.util.prependRtlMark
import app.util.resolveThemeAttrData
import app.util.toPersianDigits
import com.DalvaDex.Obranor.models.JAddress
import androidx.core.view.ViewCompat
import androidx.core.content.ContextCompat

class AddressViewHolder(val rootView: View): RecyclerView.ViewHolder(rootView) {

    val addressText: MyTextView = rootView.findViewById(R.id.tvAddress)
    private val radioButton: RadioButton = rootView.findViewById(R.id.radioButton)
    private val deleteButton: MyObranorTextView = rootView.findViewById(R.id.deleteBtn)
    private val editButton: MyObranorTextView = rootView.findViewById(R.id.editBtn)
    private val bottomDivider: View = rootView.findViewById(R.id.vwDivider2)
    private val topDivider: View = rootView.findViewById(R.id.vwDivider)
    private val borderRadioButton: MyRadioButtonWithBorder =
        rootView.findViewById(R.id.radioButton_with_border)

    /**
     * Runs once per inflated row rather than on each bind, because the content layout's elevation
     * does not depend on the address.
     */
    init {
        ViewCompat.setElevation(rootView.findViewById<ConstraintLayout>(R.id.constrainContent),
            (2).dpToPx(rootView.context).toFloat())
    }

    private companion object {

        fun handleTap(onTap: () -> Unit, view: View) {
            onTap()
        }

        fun handleDeleteTap(onDeleteTap: () -> Unit, view: View) {
            onDeleteTap()
        }

        fun handleEditTap(onEditTap: () -> Unit, view: View) {
            onEditTap()
        }
    }

    /**
     * For the address list: delete asks first, edit opens the address form.
     */
    fun setClickListeners(onDeleteTap: () -> Unit, onEditTap: () -> Unit) {
        // bind sets these two listeners again with its own callbacks, and setOnClickListener keeps
        // only the last listener, so whichever of the two methods runs later decides what the
        // buttons call.
        deleteButton.setOnClickListener { view -> handleDeleteTap(onDeleteTap, view) }
        editButton.setOnClickListener { view -> handleEditTap(onEditTap, view) }
    }

    fun bind(
        isLast: Boolean,
        isFirst: Boolean,
        address: JAddress,
        onTap: () -> Unit,
        onDeleteTap: () -> Unit,
        onEditTap: () -> Unit
    ) {
        addressText.text = address.address.toPersianDigits().prependRtlMark()

        rootView.setOnClickListener { view ->
            handleTap(onTap,view)
        }

        // bind delete,edit
        deleteButton.setOnClickListener { view ->
            handleDeleteTap(onDeleteTap,view)
        }// delete address

        editButton.setOnClickListener { view ->
            handleEditTap(onEditTap,view)
        } // edit address

        // Both branches set both divider colors, so a row recycled from a selected address loses
        // the accent color when it is rebound to an unselected one.
        if (address.isSelected) {
            radioButton.isChecked = true
            topDivider.setBackgroundColor(ContextCompat.getColor(rootView.context,
                R.color.accentColor))
            bottomDivider.setBackgroundColor(ContextCompat.getColor(rootView.context,
                R.color.accentColor))
        } else {
            radioButton.isChecked = false
            topDivider.setBackgroundColor(rootView.context.resolveThemeAttrData(R.attr.dividerColor))
            bottomDivider.setBackgroundColor(rootView.context.resolveThemeAttrData(R.attr.dividerColor))
        }

        radioButton.isChecked = address.isSelected

        // isFirst is tested before isLast, so a one-row list, where both are true, gets the first
        // row's margins: 4 above and 8 below (each through dpToPx). Middle rows get 4 on both
        // sides, and the last row gets 8 above and 4 below.
        if (isFirst) {
            // The cast requires the bordered radio button to sit directly in a ConstraintLayout,
            // and assigning layoutParams back makes the view apply the new margins.
            val params =
                borderRadioButton.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = (4).dpToPx(rootView.context)
            params.bottomMargin = (8).dpToPx(rootView.context)
            borderRadioButton.layoutParams = params
        } else if (isLast) {
            val params =
                borderRadioButton.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = (8).dpToPx(rootView.context)
            params.bottomMargin = (4).dpToPx(rootView.context)
            borderRadioButton.layoutParams = params
        } else {
            val params =
                borderRadioButton.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = (4).dpToPx(rootView.context)
            params.bottomMargin = (4).dpToPx(rootView.context)
            borderRadioButton.layoutParams = params
        }
    }
}
