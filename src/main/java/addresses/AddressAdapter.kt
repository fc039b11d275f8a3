/*
 * Shows a list of addresses in a RecyclerView, each row displaying its address with Persian digits
 * and a leading right-to-left mark. A delete click on a row asks for confirmation and then passes
 * the address id and row position to the fragment. A plain row click asks the fragment to open the
 * detail for that position. removeAt drops an entry from the shared list and tells the
 * RecyclerView which rows changed.
 */
package addresses

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.address.AddressFragment2
import app.holders.AddressViewHolder
import app.util.prependRtlMark
import app.util.showConfirmDialog
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JAddress

class AddressAdapter(val context: Context, private val fragment: AddressFragment2, private val addresses: ArrayList<JAddress>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Removes the entry, then requests a rebind from position onward so later rows refresh their
     * bound position; for example, removing row 1 of 4 leaves 3 entries and rebinds starting at
     * row 1.
     */
    internal fun removeAt(position: Int) {
        addresses.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, addresses.size)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as AddressViewHolder
        // The first lambda handles delete and the second opens the detail; both capture position
        // at bind time.
        viewHolder.setClickListeners({
            context.showConfirmDialog(
                R.string.ask_delete_address,
                R.string.yes,
                R.string.no,
                {
                    fragment.deleteAddress(addresses[position].id, position)
                })
        }, {
            fragment.openAddressDetail(position)
        })
        viewHolder.addressText.text = toPersianDigits(addresses[position].address).prependRtlMark()
    }

    override fun getItemCount(): Int = addresses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_address_list,
            parent, false
        )
        return AddressViewHolder(view)
    }
}
