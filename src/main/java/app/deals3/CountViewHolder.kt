/*
 * Holds the header row of the deals list and shows a count, passed through toPersianDigits, with a
 * fixed suffix added after a space.
 */
package app.deals3

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.util.toPersianDigits

class CountViewHolder(val rootView: View): RecyclerView.ViewHolder(rootView) {
    val countView: MyTextView? = itemView.findViewById<MyTextView>(R.id.textView_itemcount)!!

    fun setCount(count: Int) {
        countView?.text = count.toString().toPersianDigits() + " مورد"
    }
}
