/*
 * Feeds a ViewPager with one freshly inflated page per SliderItem, loads the item's image and
 * reports taps by position. Each page object is the View itself, which is why isViewFromObject
 * compares by identity and destroyItem removes the object directly. Items flagged as video or
 * other get an icon and a cover and are cropped to fill. Plain items keep the scale type given to
 * the constructor.
 */
package app.slider

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.util.loadImage
import com.DalvaDex.Obranor.R

class SliderAdapter(
    private val context: Context,
    private val items: ArrayList<SliderItem>,
    private val scaleType: ImageView.ScaleType,
    private val onTap: (position: Int) -> Unit
) :
    PagerAdapter() {

    override fun getCount(): Int {
        return items.size
    }

    override fun isViewFromObject(v: View, o: Any): Boolean = v === o

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_slider_page, container, false)

        // Both branches set the icon, the cover and the scale type explicitly, so the layout's
        // defaults never decide them. The video flag wins when both flags are set.
        if (item.isVideo || item.isOther){
            if (item.isVideo){
                view.findViewById<AppCompatImageView>(R.id.tvIcon).setImageResource(R.drawable.slider_video_icon)
            } else {
                view.findViewById<AppCompatImageView>(R.id.tvIcon).setImageResource(R.drawable.slider_other_icon)
            }
            view.findViewById<AppCompatImageView>(R.id.tvIcon).visibility = View.VISIBLE
            view.findViewById<View>(R.id.vwTransparentCover).visibility = View.VISIBLE
            view.findViewById<AppCompatImageView>(R.id.imageView).scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            view.findViewById<AppCompatImageView>(R.id.tvIcon).visibility = View.GONE
            view.findViewById<View>(R.id.vwTransparentCover).visibility = View.GONE
            view.findViewById<AppCompatImageView>(R.id.imageView).scaleType = scaleType
        }

        // An empty link skips loading: the spinner is hidden and the placeholder is shown at once.
        if (item.link.isNotEmpty()) {
            view.findViewById<AppCompatImageView>(R.id.imageView).loadImage(
                url = item.link,
                progressView = view.findViewById<ProgressBar>(R.id.sliderProgress),
                placeholderRes = R.drawable.slider_placeholder
            )
        } else {
            view.findViewById<View>(R.id.sliderProgress).visibility = View.GONE

            view.findViewById<AppCompatImageView>(R.id.imageView)
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.slider_placeholder))


        }
        // The listener reports the position captured when the page was built; for example, tapping
        // the third page calls onTap(2).
        view.setOnClickListener {
            onTap(position)
        }

        (container as ViewPager).addView(view, 0)

        return view
    }

    /**
     * Like instantiateItem, this casts the container to ViewPager, so the adapter works only when
     * attached to one. The object is the page View returned by instantiateItem.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View?)
    }
}
