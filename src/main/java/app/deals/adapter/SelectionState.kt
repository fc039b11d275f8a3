/*
 * Holds the basket screen's current selection, meaning the child index, the property group and the
 * quantity, plus a BasketAdder. The index and the quantity both start at -1. DealBasketFragment
 * writes these values from its adapter callbacks and reads them in its click handlers.
 */
package app.deals.adapter

import app.basket.BasketAdder
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JZentaRelGroupsItem
import java.lang.ref.WeakReference

/**
 * The fragment is held through a weak reference.
 */
class SelectionState(private val view: WeakReference<DealBasketFragment>) : BasePresenter() {
    private var selectedGroup: JZentaRelGroupsItem? = null
    private var adder = BasketAdder()
    private var selectedChild = -1
    private var quantity = -1

    fun getQuantity(): Int {
        return quantity
    }

    fun getAdder(): BasketAdder {
        return adder
    }

    fun getSelectedChild(): Int {
        return selectedChild
    }

    fun getSelectedGroup(): JZentaRelGroupsItem? {
        return selectedGroup
    }

    fun setQuantity(value: Int) {
        quantity = value
    }

    fun setSelectedChild(value: Int) {
        selectedChild = value
    }

    fun setSelectedGroup(value: JZentaRelGroupsItem?) {
        selectedGroup = value
    }


}
