/*
 * Holds the views of one deal card and fills them from a JDeal. A live deal is shown with a
 * countdown; an ended deal is shown at half opacity with zeroed timers. bind stores the deal's end
 * date in endDate, and updateCountdown reads that field to write days, hours, minutes and seconds,
 * so it can be called again later to refresh the timer. Taps are passed back through callbacks, so
 * the holder does not handle favourites or navigation itself.
 */
package app.deal.list

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.dpToPx
import app.util.formatInt
import app.util.loadImage
import app.util.prependRtlMark
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JDeal
import java.util.Date

/**
 * ViewHolder for deal items in RecyclerView.
 */
class DealViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val rootView: View = view
    val image: ImageView = view.findViewById(R.id.imageView)
    val imageProgress: ProgressBar = view.findViewById(R.id.imageProgress)
    val endImage: AppCompatImageView = view.findViewById(R.id.endImage)

    val bookMarkTitle: MyTextView = view.findViewById(R.id.bookMarkTitle)
    val secTimer: MyTextView = view.findViewById(R.id.tvSecTimer)
    val minTimer: MyTextView = view.findViewById(R.id.tvMinTimer)
    val hourTimer: MyTextView = view.findViewById(R.id.tvHourTimer)
    val dayTimer: MyTextView = view.findViewById(R.id.tvDayTimer)
    val neighbourhood: MyTextView = view.findViewById(R.id.tvNeighbourhood)
    val oldPrice: MyTextView = view.findViewById(R.id.tvOldPrice)
    val price: MyTextView = view.findViewById(R.id.tvPrice)
    val discountPercentage: MyMediumTextView = view.findViewById(R.id.tvDiscountPercentage)
    val discountPercentageView: View = view.findViewById(R.id.vwDiscountPercentage)

    val favLayout: ConstraintLayout = view.findViewById(R.id.vwFav)
    val favIcon: ImageView = view.findViewById(R.id.ivFavIcon)

    /**
     * Null until the first bind; while null, updateCountdown changes nothing.
     */
    var endDate: Date? = null

    /**
     * Elevations do not depend on the bound deal, so they are set once per holder: 1dp for the
     * card and 5dp for the favourite layout.
     */
    init {
        // Setup card elevation
        val cardView = view.findViewById<CardView>(R.id.item_bookmark_content)
        ViewCompat.setElevation(cardView, 1.dpToPx(view.context).toFloat())

        // Setup favorite layout
        ViewCompat.setElevation(favLayout, 5.dpToPx(view.context).toFloat())
    }

    fun bind(
        item: JDeal,
        onFavClick: () -> Unit,
        onItemClick: () -> Unit
    ) {
        // endDate must be non-null or the !! throws. A deal is live only while its end time is
        // strictly after now; an end time equal to now counts as ended.
        val isValidDeal = item.deal.endDate!!.time - Date().time > 0
        endDate = item.deal.endDate

        // Set click listeners
        bookMarkTitle.setOnClickListener { onItemClick.invoke() }
        rootView.findViewById<FrameLayout>(R.id.imageContainer).setOnClickListener {
            onItemClick.invoke()
        }

        // Fav icon
        if (item.deal.isInWishList) {
            favIcon.setImageResource(R.drawable.ic_fav_on)
        } else {
            favIcon.setImageResource(R.drawable.ic_fav_off)
        }

        favIcon.setOnClickListener {
            onFavClick.invoke()
        }

        // Each branch sets the alpha, the end-image visibility and the badge background, because a
        // recycled holder may last have shown a deal in the other state.
        if (isValidDeal) {
            updateCountdown()
            endImage.visibility = View.GONE
            image.alpha = 1f
            ViewCompat.setBackground(
                discountPercentageView,
                ResourcesCompat.getDrawable(rootView.context.resources, R.drawable.button_watch_and_hate, null)
            )
        } else {
            // Set zero for timer
            secTimer.text = 0.formatInt()
            minTimer.text = 0.formatInt()
            hourTimer.text = 0.formatInt()
            dayTimer.text = 0.formatInt()

            image.alpha = 0.5f
            endImage.visibility = View.VISIBLE
            ViewCompat.setBackground(
                discountPercentageView,
                ResourcesCompat.getDrawable(rootView.context.resources, R.drawable.button_watch_and_hate_over, null)
            )
        }

        // Set other data
        bookMarkTitle.text = item.deal.dealShortName.toPersianDigits().prependRtlMark()
        discountPercentage.text = "٪" + item.deal.discountPercentage.toString().toPersianDigits()
        price.text = item.deal.discountedPriceToman.formatInt()
        oldPrice.text = item.deal.originalPriceToman.formatInt()
        // A deal with no zone sets null text, which a TextView shows as empty.
        neighbourhood.text = item.zone?.name

        // Load image
        image.loadImage(item.Picture, imageProgress, R.drawable.logo)
    }

    fun updateCountdown() {
        endDate?.let {
            // Milliseconds become whole seconds; integer division drops the remainder.
            var diff = (it.time - Date().time) / 1000

            // Clamped so an end date that passes after bind shows zeros instead of negative parts.
            if (diff < 0) diff = 0

            // Example: diff = 90061 gives sec 1, min 1501 % 60 = 1, hour 25 % 24 = 1 and day 1.
            val sec = diff % 60
            val min = diff / 60 % 60
            val hour = diff / 60 / 60 % 24
            // Days are not wrapped, so a deal ending 40 days out shows 40.
            val day = diff / 60 / 60 / 24

            secTimer.text = sec.toInt().formatInt()
            minTimer.text = min.toInt().formatInt()
            hourTimer.text = hour.toInt().formatInt()
            dayTimer.text = day.toInt().formatInt()
        }
    }
}
