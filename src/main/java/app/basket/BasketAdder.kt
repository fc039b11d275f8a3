package app.basket

import android.content.Context
import android.widget.Toast
import analytics.EventTracker
import app.basket.api.getBasket
import app.common.AppStore
import app.common.UserPreferences
import app.network2.FormEncoder
import com.DalvaDex.Obranor.models.JBasket
import com.DalvaDex.Obranor.models.JBasketInfo
import com.DalvaDex.Obranor.models.JDealDeal
import com.DalvaDex.Obranor.models.JResponse

/**
 * Adds a deal from the deal screens to the basket. A user with a token adds to the server basket,
 * loaded first when none is held yet; anyone else adds to the basket kept on the device, which is
 * sent to the server on login.
 */
class BasketAdder {

    fun addToBasket(
        deal: JDealDeal,
        quantity: Int,
        context: Context?,
        zentaRelGroupId: Int? = null,
        description: String? = null
    ) {
        if (context == null) return
        val basket = AppStore.fromContext(context).basket ?: UserPreferences(context).getBasket()
        if (UserPreferences(context).getUserToken().isNullOrEmpty())
            add(basket ?: JBasket(JBasketInfo(0, true, 0, 0), ArrayList()), context, deal, quantity, zentaRelGroupId, description)
        else if (basket == null || basket.basket.id == 0)
            FormEncoder(context).getBasket({
                add(it.result, context, deal, quantity, zentaRelGroupId, description)
            }, { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() })
        else
            add(basket, context, deal, quantity, zentaRelGroupId, description)
    }

    private fun add(
        basket: JBasket,
        context: Context,
        deal: JDealDeal,
        quantity: Int,
        zentaRelGroupId: Int?,
        description: String?
    ) {
        basket.addItem(context, deal, quantity, zentaRelGroupId, description, { response: JResponse<*> ->
            EventTracker(context).trackAddToCart(deal)
            if (response.message.isNotEmpty())
                Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show()
        }, { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() })
    }
}
