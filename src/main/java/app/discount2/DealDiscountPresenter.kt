/*
 * Loads a deal's detail and requests a free discount code for a deal detail fragment held by a
 * weak reference, storing each result in a mutable field that the fragment reads when setupViews
 * is called. Both requests run only while the fragment reports ready, and return silently while
 * dealId is null, so dealId must be set first. On success the result is stored and readiness is
 * checked again before refreshing the view. Failures show an error dialog or a toast.
 */
package app.discount2

import app.network2.FormEncoder
import app.request.fetchDealDetail
import app.request.fetchFreeDiscountCode
import app.ui.BasePresenter
import app.basket.BasketAdder
import com.DalvaDex.Obranor.models.responses.JResDealDetail
import com.DalvaDex.Obranor.models.responses.JResFreeDiscountCode
import java.lang.ref.WeakReference
import kotlin.math.max

/**
 * The fragment is held weakly so a pending request does not keep a destroyed fragment alive.
 */
class DealDiscountPresenter(val view: WeakReference<DealDetailFragment>) : BasePresenter()
{
    val helper = BasketAdder()

    var isBusy: Boolean = false
    /**
     * Stays -1 until a deal detail with a deal loads, then holds the starting quantity computed
     * from it.
     */
    var quantity: Int = -1
    var dealId: String? = null
    var dealDetail: JResDealDetail? = null
    var discountCode: JResFreeDiscountCode? = null

    fun loadDealDetail()
    {
        if (view.get()?.isViewReady() == true) {
            if (dealId == null) {
                return
            }

            val encoder = FormEncoder(view.get()!!.requireContext())
            encoder.fetchDealDetail(
                dealId = dealId!!,
                success = { r ->
                    if (r!!.result.deal != null) {
                        dealDetail = r.result
                        // Ask for at least the deal's minimum, minus what the user already bought
                        val minLimit = dealDetail?.deal?.minQuantityLimit ?: 1
                        val numBought = dealDetail?.boughtByUser ?: 0
                        // Minimum 5 and 2 bought gives 3, while 7 bought gives max(-2, 1) = 1, so
                        // quantity is never below 1; a missing minimum counts as 1 and a missing
                        // bought count as 0.
                        quantity = max(minLimit - numBought, 1)

                        // Checked again because the fragment may have been destroyed while the
                        // request was pending.
                        if (view.get()?.isViewReady() == true) {
                            view.get()?.setupViews()
                        }
                    }
                },
                failure = {
                    if (view.get()?.isViewReady() == true) {
                        view.get()?.showErrorDialog(it!!)
                    }
                }
            )
        }
    }

    fun applyDiscountCode(type: String)
    {
        if (view.get()?.isViewReady() == true) {
            if (dealId == null) {
                return
            }

            val encoder = FormEncoder(view.get()!!.requireContext())
            encoder.fetchFreeDiscountCode(
                dealId = dealId!!,
                type = type,
                success = { r ->
                    discountCode = r!!.result

                    if (view.get()?.isViewReady() == true) {
                        view.get()?.setupViews()
                    }
                },
                failure = {
                    if (view.get()?.isViewReady() == true) {
                        view.get()?.showToast(it!!.message)
                    }
                }
            )
        }
    }
}
