/*
 * Shows a deal's image URLs in a MySlider, wrapping each string in a SliderItem and passing the
 * hosting fragment along. currentImage keeps the slide position across binds: the slider reports
 * each change through a callback, and the next bind starts from that stored index.
 */
package app.deal.holder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.slider.SliderItem
import app.ui.BaseScreenFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MySlider.MySlider

class ImageSliderViewHolder(val fragment: BaseScreenFragment, view: View) : RecyclerView.ViewHolder(view) {
    val rootView = view
    var currentImage = 0
    val slider = view.findViewById<MySlider>(R.id.slider)!!

    fun bind(
        images: List<String>,
        onSlideClick: ((Int, SliderItem) -> Unit)?,
        enablePlayMode: Boolean,
        enableIndicator: Boolean,
        smallLeftTopIndicator: Boolean,
        defaultLoadImage: Drawable?,
    ) {
        // The 1.6f value, centre-crop scaling and final true are the same for every bind; the
        // flags, click handler and fallback drawable come from the caller.
        this.slider.configure(
            fragment,
            images.map { SliderItem(it) },
            1.6f,
            currentImage,
            { currentImage = it },
            onSlideClick,
            enablePlayMode,
            enableIndicator,
            smallLeftTopIndicator,
            defaultLoadImage,
            ImageView.ScaleType.CENTER_CROP,
            true
        )
    }
}
