/*
 * Holds the slug and the loaded merchant for MerchantFragment and fetches the merchant by slug.
 * The fragment is held through a WeakReference, and each callback re-reads it and checks
 * isViewReady before touching the UI. The slug must be set before loadMerchant is called, or no
 * request is made.
 */
package app.merchant3

import app.network2.FormEncoder
import app.request.fetchMerchant
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.responses.JResMerchant
import java.lang.ref.WeakReference

class MerchantPresenter(val viewRef: WeakReference<MerchantFragment>) : BasePresenter() {

    var merchant: JResMerchant? = null
    var slug: String? = null

    fun loadMerchant() {
        viewRef.get()?.run {
            if (isViewReady() && slug != null) {
                FormEncoder(requireContext()).fetchMerchant(
                    companyId = slug!!,
                    success = { response ->
                        merchant = response.result
                        viewRef.get()?.run {
                            if (isViewReady())
                                bindMerchant()
                        }
                    },
                    failure = { response ->
                        viewRef.get()?.run {
                            if (isViewReady())
                                handleResponse(response)
                        }
                    }
                )
            }
        }
    }
}
