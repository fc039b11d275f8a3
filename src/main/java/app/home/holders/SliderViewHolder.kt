/*
 * Shows a carousel row in the home list by configuring MySlider from a JSliders payload. It hides
 * the whole row when there is nothing to show or when configuration throws. The holder keeps the
 * slider's current position through a callback, so a later bind of the same holder starts where
 * the user left off.
 */
package app.home.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MySlider.MySlider
import com.DalvaDex.Obranor.models.JSliders
import app.slider.SliderItem
import app.ui.BaseScreenFragment

class SliderViewHolder(
        private val fragment: BaseScreenFragment,
        private val view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * Starts at 0 and changes only through the position callback passed to configure.
     */
    private var currentPosition = 0

    val slider = view.findViewById<MySlider>(R.id.slider)!!

    fun bindSliders(
            sliders: JSliders?,
            release: ((Int, SliderItem?) -> Unit)?
    ) {

        // A null payload, showSlider set to false, or an empty list each collapse the row to GONE.
        if (sliders != null && sliders.showSlider && sliders.sliders.isNotEmpty()) {

            try {

                // The remembered position is passed as the starting index, and the lambda stores
                // each new position back into currentPosition.
                slider.configure(
                        fragment,
                        sliders.sliders
                                .map {
                                    SliderItem(it.dir)
                                },
                        2.247191f,
                        currentPosition,
                        { setCurrentPosition(it) },
                        release
                )

                view.visibility = View.VISIBLE

            } catch (ex: Exception) {
                view.visibility = View.GONE
            }

        } else {
            view.visibility = View.GONE
        }
    }

    private fun setCurrentPosition(position: Int) {
        currentPosition = position
    }
}
