/*
 * Lists search suggestion titles taken from deals or from plain strings. A non-empty items list
 * decides both the row count and each row's title; otherwise strItems is used. Tapping a row
 * passes its title to onSelect.
 */
package app.jallerel.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.util.prependRtlMark
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JDealDeal

class SearchResultAdapter(val context: Context,
                          var items: ArrayList<JDealDeal> = arrayListOf(),
                          var strItems: ArrayList<String> = arrayListOf(),
                          var onSelect: (String) -> Unit) : RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder>() {

    class SearchResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView = itemView.findViewById<MyTextView>(R.id.textView)
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        // onSelect gets the raw title, while the view shows it with Persian digits and a leading
        // RTL mark.
        val title = if (items.isNotEmpty()) items[position].dealShortName else strItems[position]
        holder.textView.text = title.toPersianDigits().prependRtlMark()
        holder.textView.setOnClickListener {
            onSelect(title)
        }
    }

    override fun getItemCount(): Int {
        // This must follow the same choice as onBindViewHolder, or a position could index past the
        // list being read.
        return if (items.isNotEmpty()) items.size else strItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.search_item1, parent, false)
        return SearchResultViewHolder(view)
    }
}
