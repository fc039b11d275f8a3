/*
 * Shows the favorite companies in a RecyclerView, with one SellerViewHolder row for each
 * JFavoriteCompany in favoriteItems, in list order. Each bound row gets the company name and two
 * callbacks. The delete callback asks for confirmation, calls toggleLike, and removes the entry
 * and notifies the adapter only after the server reports success. The open callback passes the
 * company id to the fragment. Binding one of the last two rows also asks the fragment to load the
 * next page.
 */
package app.favorites2

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.api.toggleLike
import app.common.NbAlertDialog
import app.favorites.FavoritesFragment
import app.holders.SellerViewHolder
import app.network2.FormEncoder
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JFavoriteCompany
import com.DalvaDex.Obranor.models.JIcon

/**
 * favoriteItems is changed in place by removeAt, so its order is always the row order the adapter
 * reports.
 */
class FavoriteAdapter(
    val context: Context,
    private val favoriteFragment: FavoritesFragment,
    var favoriteItems: ArrayList<JFavoriteCompany>):
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView attaches the row view itself; every row
        // uses this one layout and holder type.
        val view = inflater.inflate(
            R.layout.item_favorite_seller,
            parent,
            false
        )

        return SellerViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        // The count reads the list directly, so any change to favoriteItems must be followed by a
        // matching notify call.
        return favoriteItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Rows with any other holder type are left unbound but still reach the paging check below.
        if(holder is SellerViewHolder) {
            // The callbacks read holder.adapterPosition when they run, not the bind-time position,
            // so after earlier removals they still point at this row's current entry.
            holder.bind(
                favoriteItems[holder.adapterPosition].companyName,
                {
                    // The delete callback builds a confirmation dialog from the icon, color and
                    // text resources.
                    val icon = context.getString(R.string.icon_nb_bin)
                    val iconColor = ContextCompat.getColor(context, R.color.obranor_red2)
                    val title = context.getString(R.string.basket_dialog_delete_title)
                    val no = context.getString(R.string.basket_dialog_negative_txt)
                    val yes = context.getString(R.string.basket_dialog_positive_txt)
                    NbAlertDialog.NbAlertDialogBuilder(context)
                        .setIcon(JIcon(icon, iconColor))
                        .setTitle(title)
                        .setMessage(
                            "آیا مایل به حذف ${favoriteItems[holder.adapterPosition].companyName} از لیست علاقه مندی ها هستید؟"
                        )
                        .setPositiveButton(yes) { dialog, _ ->
                            val item = favoriteItems[holder.adapterPosition]
                            // The entry is captured when yes is tapped, before the request goes
                            // out. The list is only touched in the success callback below.
                            FormEncoder(context).toggleLike(
                                item.companyId,
                                true,
                                {
                                    // The item is removed only after toggleLike reports success.
                                    // Its current index is looked up when the reply arrives and
                                    // used for removeAt and notifyItemRemoved, so the list change
                                    // stays before the notify.
                                    val index = favoriteItems.indexOfFirst { f -> f === item }
                                    // The lookup compares identity (===), so an equal but
                                    // different object never matches. A result of -1 means the
                                    // entry is already gone, and then nothing is removed or
                                    // notified.
                                    if (index != -1) {
                                        favoriteItems.removeAt(index)
                                        // showList runs as soon as the last entry is removed,
                                        // before the adapter is told about the removal.
                                        if (favoriteItems.size == 0)
                                            favoriteFragment.showList()
                                        notifyItemRemoved(index)
                                    }
                                },
                                {
                                    // On failure the list stays as it was and the error message
                                    // appears as a short toast.
                                    Toast.makeText(
                                        context,
                                        it.message,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            )
                            // The dialog closes right away and does not wait for the toggleLike
                            // reply.
                            dialog.dismiss()
                        }
                        .setNegativeButton(no) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setCancelable(true)
                        .build()!!
                        .show()
                },
                {
                    // The open callback passes on the company id of the row's current entry.
                    favoriteFragment.openCompany(
                        favoriteItems[holder.adapterPosition].companyId
                    )
                }
            )
        }
        // Ask the fragment for more items when the last few rows are bound
        if(position > favoriteItems.size - 3) {
            // With 10 items, positions 8 and 9 trigger loadNextPage. With 2 or fewer items, every
            // bound row triggers one.
            favoriteFragment.loadNextPage()
        }
    }

}
