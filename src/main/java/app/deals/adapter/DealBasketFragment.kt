/*
 * Shows the deal variants passed in the fragment arguments and lets the user pick one, then a
 * property group when that variant's deal has properties, then a quantity, before adding the
 * choice to the basket and going back. onViewCreated reads the arguments, styles the basket button
 * as inactive and posts setupRecycler. The adapter callbacks write the picked child, group and
 * quantity into SelectionState and restyle the button. The two click handlers read that state to
 * decide whether to open the number picker or add to the basket.
 */
package app.deals.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.MessageEvent
import app.ui.BaseScreenFragment
import app.ui.SpaceItemDecoration2
import app.util.dpToPx
import app.util.formatInt
import app.util.resolveThemeAttrData
import app.util.resolveThemeAttrResourceId
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JDealChild
import com.DalvaDex.Obranor.models.JDealDeal
import java.lang.ref.WeakReference
import popup.showNumberPicker

class DealBasketFragment : BaseScreenFragment() {

    /**
     * Set only from the "children" argument; while it is null, onViewCreated stops before wiring
     * the list or the click listeners.
     */
    private var children: ArrayList<JDealChild>? = null
    private var deal: JDealDeal? = null
    /**
     * Becomes true on the first variant pick and is never reset; both click handlers refuse to act
     * until then.
     */
    private var childPicked = false
    /**
     * Set to true in onViewCreated when at least one child's deal has properties.
     */
    var anyHasProperty = false
    private var selectionState = SelectionState(WeakReference(this))
    /**
     * Holds the picked child's minQuantityLimit, and each child or group pick copies it into
     * SelectionState as the starting quantity.
     */
    private var quantity: Int? = 1

    /**
     * Adds nothing and shows a toast until a variant is picked, and also until a group is picked
     * when that variant's deal has properties.
     */
    private fun handleAddBasketClick(v: View) {
        if (!childPicked) {
            Toast.makeText(
                context,
                "برای ثبت خرید، ابتدا باید یکی از گونه ها را انتخاب نمایید.",
                Toast.LENGTH_SHORT
            ).show()
        } else if (children!![selectionState.getSelectedChild()].deal.hasProperty) {
            if (selectionState.getSelectedGroup() != null) {
                // The group label is built as alias, a space, then name.
                selectionState.getAdder().addToBasket(
                    deal!!,
                    selectionState.getQuantity(),
                    context,
                    selectionState.getSelectedGroup()?.deal_property_group_id,
                    selectionState.getSelectedGroup()?.alias + " " + selectionState.getSelectedGroup()?.name
                )
                goBack()
            } else {
                Toast.makeText(
                    context,
                    "برای ثبت خرید، ابتدا باید یکی از مشخصات را انتخاب نمایید.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // A child pick clears the group, so for deals without properties the group id and
            // label are null.
            selectionState.getAdder().addToBasket(
                deal!!,
                selectionState.getQuantity(),
                context,
                selectionState.getSelectedGroup()?.deal_property_group_id,
                selectionState.getSelectedGroup()?.let { it.alias + " " + it.name }
            )
            goBack()
        }
    }

    private fun handleItemCountClick(v: View) {
        if (!childPicked) {
            Toast.makeText(
                context,
                "برای انتخاب تعداد، ابتدا باید یکی از گونه ها را انتخاب نمایید.",
                Toast.LENGTH_SHORT
            ).show()
        } else if (children!![selectionState.getSelectedChild()].deal.hasProperty) {
            if (selectionState.getSelectedGroup() != null) {
                // The upper bound is the smaller of the group's stock and the deal's limit, with
                // null read as 0; stock 3 and limit 5 give a maximum of 3.
                showNumberPicker(
                    requireContext(),
                    selectionState.getQuantity(),
                    deal!!.minQuantityLimit,
                    kotlin.math.min(
                        selectionState.getSelectedGroup()?.quantity ?: 0,
                        deal!!.maxQuantityLimit ?: 0
                    )

                ) { count ->
                    selectionState.setQuantity(count)
                    updateBasketButton(count)
                }
            } else {
                Toast.makeText(
                    context,
                    "برای ثبت خرید، ابتدا باید یکی از مشخصات را انتخاب نمایید.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // Without a group, the upper bound is the deal's maxQuantityLimit, or 0 when it is
            // null.
            showNumberPicker(
                requireContext(),
                selectionState.getQuantity(),
                deal!!.minQuantityLimit,
                deal!!.maxQuantityLimit ?: 0

            ) { count ->
                selectionState.setQuantity(count)
                updateBasketButton(count)
            }
        }
    }

    /**
     * Updates only the texts and leaves the button styling as it is; the total is count times
     * discountedPriceToman, so 2 and 150000 give 300000 before formatInt.
     */
    private fun updateQuantityViews(count: Int) {
        requireView().findViewById<MyTextView>(R.id.itemCount)?.apply {
            text = count.formatInt()
        }
        requireView().findViewById<MyTextView>(R.id.totalPrice)?.apply {
            text = "${(count * deal!!.discountedPriceToman).formatInt()} تومان"
        }
    }

    /**
     * Marks the basket button as active and refreshes the count and total texts for the given
     * count.
     */
    private fun updateBasketButton(count: Int) {
        requireView().findViewById<ConstraintLayout>(R.id.add_basket_layout).setBackgroundColor(
            ContextCompat.getColor(requireContext(), R.color.basket_button_active)
        )
        requireView().findViewById<FrameLayout>(R.id.addBasketBtn).setBackgroundResource(
            requireContext().resolveThemeAttrResourceId(R.attr.basketButtonBackground)
        )
        requireView().findViewById<MyTextView>(R.id.itemCount)?.apply {
            text = count.formatInt()
        }
        requireView().findViewById<MyTextView>(R.id.totalPrice)?.apply {
            text = "${(count * deal!!.discountedPriceToman).formatInt()} تومان"
        }

    }

    /**
     * Passes the RecyclerView's own width to the adapter, and the callbacks replace the selection
     * in SelectionState.
     */
    private fun setupRecycler(v: View) {
        requireView().findViewById<RecyclerView>(R.id.recyvlerview_vars).apply {
            adapter = DealChildAdapter(
                children!!,
                context,
                width,
                { group ->
                    selectionState.setSelectedGroup(group)
                    // The picker caps the quantity by this group's stock and the deal's own limit.
                    // Redraws the button as active, using the quantity stored when the child was
                    // picked.
                    updateBasketButton(quantity!!)
                    // Picking a group resets the stored quantity to the child's minimum, dropping
                    // any count chosen earlier.
                    selectionState.setQuantity(quantity!!)
                },
                { position ->
                    childPicked = true
                    // The adapter reports a position that is used as an index into children.
                    selectionState.setSelectedChild(position)
                    deal = children!![selectionState.getSelectedChild()].deal
                    // Each new variant restarts the quantity at that deal's minQuantityLimit.
                    quantity = children!![selectionState.getSelectedChild()].deal.minQuantityLimit

                    // A deal with properties keeps the button inactive until a group is chosen,
                    // and only the count and total texts change.
                    if (children!![selectionState.getSelectedChild()].deal.hasProperty) {
                        selectionState.setSelectedGroup(null)
                        requireView().findViewById<ConstraintLayout>(R.id.add_basket_layout)
                            .setBackgroundColor(
                                v.context.resolveThemeAttrData(R.attr.colorInactive)
                            )
                        requireView().findViewById<FrameLayout>(R.id.addBasketBtn)
                            .setBackgroundResource(R.drawable.basket_button_inactive)

                        updateQuantityViews(quantity!!)

                    } else {
                        // A deal without properties needs no group, so the button turns active at
                        // once.
                        selectionState.setSelectedGroup(null)
                        updateBasketButton(quantity!!)
                    }

                    selectionState.setQuantity(quantity!!)
                }
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_deal_basket, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Turns the digits in the layout's initial text into Persian digits.
        requireView().findViewById<MyTextView>(R.id.itemCount)?.apply {
            text = requireView().findViewById<MyTextView>(R.id.itemCount).text.toString()
                .toPersianDigits()
        }
        requireView().findViewById<MyTextView>(R.id.totalPrice)?.apply {
            text = requireView().findViewById<MyTextView>(R.id.totalPrice).text.toString()
                .toPersianDigits()
        }

        // The button starts inactive because nothing has been picked yet.
        requireView().findViewById<ConstraintLayout>(R.id.add_basket_layout).setBackgroundColor(
            view.context.resolveThemeAttrData(R.attr.colorInactive)
        )
        requireView().findViewById<FrameLayout>(R.id.addBasketBtn).setBackgroundResource(
            R.drawable.basket_button_inactive
        )

        // Goes back if the argument is missing or is not a list; the cast does not check the
        // element type.
        if (arguments?.getSerializable("children") != null) {
            if (arguments?.getSerializable("children") is ArrayList<*>)
                children = arguments?.getSerializable("children") as ArrayList<JDealChild>
            else goBack()
        } else {
            goBack()
        }
        // Skips all further setup when no children were loaded.
        if (children == null) return

        children?.forEach {
            if (it.deal.hasProperty) anyHasProperty = true
        }


        // The title comes from the "company" string, read back through getSerializable.
        if (arguments?.getString("company") != null) {
            if (arguments?.getString("company") != null) {
                requireView().findViewById<MyTextView>(R.id.title).text =
                    arguments?.getSerializable("company") as String
            }
        }


        requireView().findViewById<RecyclerView>(R.id.recyvlerview_vars).addItemDecoration(
            SpaceItemDecoration2(verticalSpaceHeight = dpToPx(15, requireContext()), lastItemBottomSpace = dpToPx(30, requireContext())))
        requireView().findViewById<RecyclerView>(R.id.recyvlerview_vars).layoutManager =
            LinearLayoutManager(view.context)
        // Posting waits for the list to be laid out, so the width read in setupRecycler is its
        // measured value.
        requireView().findViewById<RecyclerView>(R.id.recyvlerview_vars).post(Runnable {
            setupRecycler(view)
        })


        // Listeners are attached last, after children is known to be non-null.
        requireView().findViewById<FrameLayout>(R.id.addBasketBtn).setOnClickListener {
            handleAddBasketClick(it)
        }
        requireView().findViewById<LinearLayout>(R.id.itemCountContainer).setOnClickListener {
            handleItemCountClick(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)

    }

    //*************
    // Factory
    //*************
    companion object Factory {
        /**
         * Arguments are set only when children is non-null, so a fragment built with null has none
         * and goes back in onViewCreated; a null hasProperty is stored as false.
         */
        fun newInstance(children: ArrayList<JDealChild>?, company: String?, hasProperty: Boolean?): DealBasketFragment {
            val fragment = DealBasketFragment()

            children?.let {
                val bundle = Bundle()
                bundle.putSerializable("children", it)
                bundle.putString("company", company)
                bundle.putBoolean("hasProperty", hasProperty ?: false)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

}
