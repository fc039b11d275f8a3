/*
 * Binds one basket entry into a list row. The title shows the deal's name, followed by the
 * property description in a smaller gray style when one exists. The row also shows the quantity,
 * unit price, total price, a postal marker and the deal picture. All four tap targets forward to
 * the caller's callbacks, with the title and the image sharing the item-tap callback. Every view
 * is set on each bind, including hiding the postal marker and resetting the image, because
 * RecyclerView reuses holders across items.
 */
package app.holders

import app.common.ApiClient
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.font.FontManager
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.CustomTypefaceSpan
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.util.formatInt
import app.util.loadImage
import app.util.prependRtlMark
import app.util.toPersianDigits
import com.DalvaDex.Obranor.models.JBasketItem
import androidx.core.content.ContextCompat

class BasketItemViewHolder(val rootView: View): RecyclerView.ViewHolder(rootView) {

    private val countLayout = rootView.findViewById<LinearLayout>(R.id.vwCount)
    private val totalPriceText: MyTextView = rootView.findViewById(R.id.tvTotalPrice)
    private val deleteButton: MyObranorTextView = rootView.findViewById(R.id.btnDelete)
    private val postalLayout: LinearLayout = rootView.findViewById(R.id.vwPostal)
    private val itemImage: ImageView = rootView.findViewById(R.id.imageView)
    private val imageProgressBar: ProgressBar = rootView.findViewById(R.id.imageViewProgressBar)

    private val titleText: MyTextView = rootView.findViewById(R.id.tvTitle)
    private val itemCountText: MyTextView = rootView.findViewById(R.id.itemCount)
    private val priceText: MyTextView = rootView.findViewById(R.id.tvPrice)

    private companion object {

        fun handleCountClick(onItemCountTap: () -> Unit, view: View) {
            onItemCountTap()
        }

        fun handleDeleteClick(onDeleteTap: () -> Unit, view: View) {
            onDeleteTap()
        }

        fun handleTitleClick(onItemTap: () -> Unit, view: View) {
            onItemTap()
        }

        fun handleImageClick(onItemTap: () -> Unit, view: View) {
            onItemTap()
        }
    }

    fun bind(
        deal: JBasketItem,
        onDeleteTap: () -> Unit,
        onItemCountTap: () -> Unit,
        onItemTap: () -> Unit
    ) {

        if (deal.propertyDesc != null) {

            // The trailing space separates the name from the description, and s1.length marks
            // where the description starts for the spans below.
            val s1 = "${deal.deal.smsName.toPersianDigits().prependRtlMark()} "
            val s2 = deal.propertyDesc!!.toPersianDigits().prependRtlMark()
            val s = s1 + s2
            val string = SpannableString(s)
            // The typeface span covers the whole string, while the size and color spans cover only
            // s2; for example, with an s1 of 6 characters and an s2 of 4, they apply to indices 6
            // to 10, the end of the text.
            string.setSpan(CustomTypefaceSpan("sans-serif",
                FontManager.getTypeface(rootView.context)), 0,
                string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            string.setSpan(RelativeSizeSpan(0.8f), s1.length, s1.length + s2.length, 0)
            string.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(rootView.context,
                    R.color.colorGray4)), s1.length,
                s1.length + s2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            titleText.text = string
        } else {
            titleText.text = deal.deal.smsName.toPersianDigits().prependRtlMark()
        }


        itemCountText.text = deal.quantity.formatInt()
        // The total is unit price times quantity; for example, 25000 and 3 give 75000 before
        // formatInt.
        totalPriceText.text = (deal.deal.discountedPriceToman * deal.quantity).formatInt()
        priceText.text = (deal.deal.discountedPriceToman).formatInt()
        if (deal.deal.isPostal)
            postalLayout.visibility = View.VISIBLE
        else
            postalLayout.visibility = View.GONE


        // load pictures
        if (!deal.deal.picture.isNullOrEmpty()) // load image
            itemImage.loadImage(deal.deal.picture!!, imageProgressBar, R.drawable.logo_ph, false,
                deal.deal.isDiscount)
        else {
            // Cancels any load still tied to this ImageView before setting the placeholder, so an
            // image requested for an earlier item on this reused row cannot replace it.
            ApiClient.getImageCache(rootView.context).cancelRequest(itemImage)
            itemImage.setImageResource(R.drawable.logo_ph)
        }


        // Listeners are set on each bind so that each tap calls the callbacks of the item
        // currently shown.
        countLayout.setOnClickListener {  view ->
            handleCountClick(onItemCountTap, view)
        } // countLayout

        deleteButton.setOnClickListener { view ->
            handleDeleteClick(onDeleteTap, view)
        } // deleteBtn

        titleText.setOnClickListener { view ->
            handleTitleClick(onItemTap, view)
        } // tvTitle

        // Looks up R.id.imageView again, which is the same view held in itemImage.
        rootView.findViewById<ImageView>(R.id.imageView).setOnClickListener { view ->
            handleImageClick(onItemTap, view)
        } // imageView
    }
}
