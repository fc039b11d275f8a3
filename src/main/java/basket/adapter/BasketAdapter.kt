/*
 * Feeds a RecyclerView with the basket's items and, when postal delivery is enabled, four further
 * kinds of row after them: a gift row, a send-type title, an add-address row and the saved
 * addresses. getItemCount, getItemViewType and onBindViewHolder all use one positional layout
 * (item rows first, then fixed offsets 0, 1 and 2 for gift, title and add-address, then the
 * addresses), so changing an offset in one means changing it in all three. Row callbacks call the
 * basket, FormEncoder or basketFragment and then notify only the affected rows, while updateData,
 * clearAll and updateGift replace state from outside and redraw every row.
 */
package basket.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import address.AddressFormFragment
import address.GiftToFragment
import app.address3.AddressDelete.deleteAddress
import app.basket.BasketFragment
import app.common.AppStore
import app.deal2.DealPageFragment
import app.discount2.DealDetailFragment
import app.holders.AddressViewHolder
import app.holders.BasketItemViewHolder
import app.holders.GiftToViewHolder
import app.holders.TapViewHolder
import app.holders.TitleViewHolder
import app.network2.FormEncoder
import app.util.showConfirmDialog
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JAddress
import com.DalvaDex.Obranor.models.JBasket
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal
import com.DalvaDex.Obranor.models.JGiftTo
import popup.MyPopup
import popup.showNumberPicker

/**
 * Holds the basket, the address list and the gift as mutable state. postalEnabled is fixed at
 * construction and decides whether any row other than a basket item can exist.
 */
class BasketAdapter(context: Context, basketFragment: BasketFragment, basket: JBasket?, addresses: ArrayList<JAddress>?, gift: JGiftTo?, postalEnabled: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val context = context
    var basket = basket
    var addresses = addresses
    private val basketFragment = basketFragment
    var gift = gift
    val postalEnabled = postalEnabled

    /**
     * Only non-null arguments replace the current data, so passing null keeps that part unchanged
     * rather than clearing it. A full refresh follows in every case.
     */
    fun updateData(basket: JBasket? = null, addresses: ArrayList<JAddress>? = null){
        if(basket != null)
            this.basket = basket
        if(addresses != null){
            this.addresses = addresses
        }
        notifyDataSetChanged()
    }

    /**
     * Empties the list after the basket is paid: the given basket (null then) replaces the current
     * one and the loaded addresses are dropped.
     */
    fun clearAll(basket: JBasket?){
        this.basket = basket
        addresses?.clear()
        notifyDataSetChanged()
    }

    /**
     * Stores the gift as given, null included, and redraws all rows rather than locating the gift
     * row's position.
     */
    fun updateGift(gift: JGiftTo?){
        this.gift = gift
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Example: 3 items, 2 addresses, isPostal 1 and postal enabled give 3 + 2 + 2 + 1 = 8
        // rows. With postal disabled only the 3 item rows are counted.
        var count = basket?.basketItems?.size?: 0

        if(postalEnabled) {
            count += addresses?.size ?: 0
            count += if (basket?.basket?.isPostal == 1) 2 else 0
        }

        return if (postalEnabled) (count + 1) else count // because gift to also exists
    }

    override fun getItemViewType(position: Int): Int {
        val basketCount = basket?.basketItems?.size?: 0

        // Basket items take the first positions, so a position below their count is also the
        // item's index in basketItems.
        if (position < basketCount) return 0

        val headerPosition = position - basketCount

        // Three fixed rows come before the addresses. The range below is inclusive at both ends,
        // so with 2 addresses the offsets 3, 4 and 5 all give type 4. With 3 items, positions 3, 4
        // and 5 are gift, title and add-address.
        val startAddressCount = 3
        val endAddressCount = (startAddressCount + (addresses?.size?: 0))

        // after the basket items: gift row, send type title, add-address row, then the addresses
        return when (headerPosition) {
            0 -> 1
            1 -> 2
            2 -> 3
            in startAddressCount..endAddressCount -> 4
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BasketItemViewHolder) {
            // Needs basket and basketItems to be non-null. The position is read at bind time, so
            // it matches the list index as long as no rows have shifted since then.
            val item = basket!!.basketItems!![holder.adapterPosition]
            holder.bind(item, {
                context.showConfirmDialog(
                    R.string.icon_nb_bin,
                    R.string.warning_confirm_dialog,
                    R.string.delete_confirm_dialog,
                    {
                        if(postalEnabled) {
                            // With postal enabled, the item is removed through the basket held by
                            // AppStore rather than this adapter's basket. The empty check below
                            // still reads the adapter's own basket.
                            val basket = AppStore.fromContext(context).basket
                            basket?.removeItem(context, item.id, {
                                // holder.adapterPosition is read when the success callback runs,
                                // so it reflects the row's position at that moment.
                                notifyItemRemoved(holder.adapterPosition)
                                if (this@BasketAdapter.basket?.basketItems?.size == 0) {
                                    basketFragment.showEmptyBasket()
                                }
                            }, {
                                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                            })
                        }
                        else {
                            basket?.removeItem(context, item.id, {
                                notifyItemRemoved(holder.adapterPosition)
                                if (basket?.basketItems?.size == 0) {
                                    basketFragment.showEmptyBasket()
                                }
                            }, {
                                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                            })
                        }
                    })
            }, {
                // The picker opens at the current quantity and is bounded by the deal's minimum
                // and maximum. On success only this row is redrawn; on failure the error message
                // is shown.
                showNumberPicker(context, item.quantity, item.deal.minQuant, item.deal.maxQuant) { quantity ->
                    basket?.changeQuantity(context, quantity, item.id, {
                        notifyItemChanged(holder.adapterPosition)
                    }, {
                        Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                    })
                }
            }, {
                if(!item.deal.isDiscount) {
                    // Only the id is filled in on the deal, and it is wrapped with an empty
                    // Picture before being passed as the "deal" parcelable.
                    val deal = JDealDeal(id = item.deal.id)
                    val fr = DealPageFragment()
                    val bundle = Bundle()
                    bundle.putParcelable("deal", JDeal(deal = deal, Picture = ""))
                    fr.arguments = bundle
                    basketFragment.pushFragment(fr)
                }
                else {
                    val frag = DealDetailFragment()
                    val bundle = Bundle()
                    // Discount deals open DealDetailFragment instead. It receives the id as a
                    // string and the challenge flag set to false, under keys read from string
                    // resources.
                    bundle.putString(context.getString(R.string.deal_id_extra), item.deal.id.toString())
                    bundle.putBoolean(context.getString(R.string.is_challenge_extra), false)
                    frag.arguments = bundle
                    basketFragment.pushFragment(frag)
                }
            }
            )

        } else if (holder is AddressViewHolder) {
            // Subtracts the item rows and the three fixed rows. Example: with 3 items, position 6
            // gives index 0.
            val index = holder.adapterPosition - (basket!!.basketItems!!.size + 2 + 1)
            val item = addresses!![index]
            val isFirst = index == 0
            val isLast = index == (addresses!!.size - 1)
            holder.bind(isFirst, isLast, item,
                onTap = { ->
                    this.addresses!!.forEach { it.isSelected = false }
                    item.isSelected = true
                    basketFragment.basketData.selectAddress(item)

                    notifyDataSetChanged()
                },
                onDeleteTap = { ->
                    context.showConfirmDialog(
                        R.string.icon_nb_bin,
                        R.string.warning_confirm_dialog,
                        R.string.delete_address_dialog_message,
                        {
                            // The list is changed only after deleteAddress succeeds. On failure
                            // only a toast appears and the rows stay as they are.
                            FormEncoder(context).deleteAddress(item.id, {
                                // The address is removed by identity, while the notification uses
                                // the holder's current position.
                                this.addresses!!.removeAll { it === item }
                                notifyItemRemoved(holder.adapterPosition)
                            }, {
                                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                            })
                        })
                },
                onEditTap = { ->
                    val mainAppCompatActivity = basketFragment.activity as MainActivity
                    val fragmentManager = mainAppCompatActivity.supportFragmentManager
                    val fragmentContainerView = mainAppCompatActivity.findViewById<ConstraintLayout>(R.id.main_content)
                    MyPopup.create(
                        mainAppCompatActivity,
                        AddressFormFragment.newInstance(item),
                        fragmentManager,
                        fragmentContainerView,
                        0.9f,
                        0.9f,
                        0.9f
                    )
                })
        } else if (holder is GiftToViewHolder){
            // The three callbacks are, in order: open an empty gift form at 0.9 height, remove the
            // gift, and edit the current gift at 0.6 height.
            holder.bind(gift, {
                val mainAppCompatActivity = basketFragment.activity as MainActivity
                val fragmentManager = mainAppCompatActivity.supportFragmentManager
                val fragmentContainerView = mainAppCompatActivity.findViewById<ConstraintLayout>(R.id.main_content)
                MyPopup.create(mainAppCompatActivity, GiftToFragment.newInstance(), fragmentManager, fragmentContainerView, heightMul=.9f)
            }, {
                // Clears both the adapter's gift and basketData's gift so the two stay in step.
                // Only this row is redrawn.
                this.gift = null
                basketFragment.basketData.gift = null
                notifyItemChanged(holder.adapterPosition)
            }, {
                val mainAppCompatActivity = basketFragment.activity as MainActivity
                val fragmentManager = mainAppCompatActivity.supportFragmentManager
                val fragmentContainerView = mainAppCompatActivity.findViewById<ConstraintLayout>(R.id.main_content)
                MyPopup.create(mainAppCompatActivity, GiftToFragment.newInstance(this.gift), fragmentManager, fragmentContainerView, heightMul=.6f)
            })
        } else if (holder is TitleViewHolder) {
            // A missing basket or isPostal value is passed to the title as 0.
            val sendTypeTitle = basket?.basket?.isPostal?: 0
            holder.setTitleVisible(sendTypeTitle)
        }
    }

    /**
     * Returns the item count plus two. With 3 items that gives 5, which is the add-address row's
     * position under getItemViewType's layout.
     */
    fun getHeaderCount() : Int {
        var count = basket?.basketItems?.size?: 0
        count += 2
        return  count
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any other type, including the -1 that getItemViewType returns, falls back to a basket
        // item row inflated from the parent's context.
        return when (viewType) {
            0 -> {
                BasketItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.basket_item_view, parent, false))
            }
            4 -> {
                AddressViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.address_view, parent, false))
            }
            3 -> {
                // The listener is attached once, at creation, because this row carries no
                // per-position data. It always opens an address form built without an existing
                // address.
                val holder = TapViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.tap_view, parent, false))
                holder.bindTapListener {
                    val mainAppCompatActivity = basketFragment.activity as MainActivity
                    val fragmentManager = mainAppCompatActivity.supportFragmentManager
                    val fragmentContainerView = mainAppCompatActivity.findViewById<ConstraintLayout>(R.id.main_content)
                    MyPopup.create(
                        mainAppCompatActivity,
                        AddressFormFragment.newInstance(),
                        fragmentManager,
                        fragmentContainerView,
                        0.9f,
                        0.9f,
                        0.9f)
                }
                holder
            }
            2 -> {
                TitleViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.title_view, parent, false))
            }
            1 -> {
                GiftToViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.gift_to_view, parent, false))
            }
            else -> BasketItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.basket_item_view, parent, false))
        }
    }
}
