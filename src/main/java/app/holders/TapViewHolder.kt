/*
 * Holds a tappable list row whose content layout gets a fixed elevation at creation, and whose
 * whole-row tap calls the callback passed to bindTapListener.
 */
package app.holders

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import app.util.dpToPx
import androidx.core.view.ViewCompat

class TapViewHolder(val rootView: View): RecyclerView.ViewHolder(rootView) {

    private companion object {

        fun handleTap(onTap: () -> Unit, view: View) {
            onTap()
        }
    }

    init {
        ViewCompat.setElevation(rootView.findViewById<ConstraintLayout>(R.id.content_layout),
            2.dpToPx(rootView.context).toFloat())
    }

    /**
     * Call on each bind; the new listener replaces the previous one.
     */
    fun bindTapListener(onTap: () -> Unit) {
        rootView.setOnClickListener { view ->
            handleTap(onTap, view)
        }
    }
}
