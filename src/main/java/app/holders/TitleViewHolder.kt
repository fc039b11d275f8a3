package app.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView

class TitleViewHolder(rootView: View): RecyclerView.ViewHolder(rootView) {

    private val titleText: MyMediumTextView = rootView.findViewById(R.id.tvTitle)

    /**
     * Only 1 shows the title. Any other value hides it with GONE.
     */
    fun setTitleVisible(isPostal: Int) {
        if (isPostal == 1) titleText.visibility = View.VISIBLE
        else titleText.visibility = View.GONE
    }
}
