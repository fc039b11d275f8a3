/*
 * Shows one merchant's deals and lets the user share the merchant. onCreateView takes a slug from
 * the arguments into the presenter and goes back if it is missing. onViewCreated shows a progress
 * view and starts the load, and the presenter then calls bindMerchant or handleResponse, each of
 * which removes the progress view. bindMerchant creates the layout manager, the smooth scroller
 * and the adapter, so scrolling works only after a successful bind.
 */
package app.merchant3

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseScreenFragment
import app.util.addProgressView
import app.util.removeProgressView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JResponse
import kotlinx.android.synthetic.main.fragment_merchant_deals.*
import java.lang.ref.WeakReference

class MerchantFragment : BaseScreenFragment() {

    lateinit var smoothScroller: RecyclerView.SmoothScroller
    private var adapter: MerchantDealsAdapter? = null
    val presenter = MerchantPresenter(WeakReference(this))

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Null arguments and a missing slug both lead to goBack. The view is still inflated, and
        // presenter.slug stays null, so loadMerchant later makes no request.
        arguments?.run {
            // The argument key is itself a string resource.
            val slug = getString(getString(R.string.pref_slug))
            if (slug != null) {
                presenter.slug = slug
            } else {
                goBack()
            }
        } ?: goBack()
        return inflater.inflate(R.layout.fragment_merchant_deals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupShareButton()
        // The overlay stays until bindMerchant or handleResponse removes it.
        addProgressView(recyclerView)
        presenter.loadMerchant()
        btnBack.setOnClickListener { goBack() }
    }

    private fun setupShareButton() {
        btnShare.setOnClickListener {
            // Until a merchant with a company has loaded, tapping share does nothing.
            val company = presenter.merchant?.company ?: return@setOnClickListener
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            var message = "در فروشگاه نمونه ${company.name} را ببینید:"
            message += "\n http://shop.example/merchant/discount/" + company.slug + "/"
            intent.putExtra(Intent.EXTRA_TEXT, message)
            intent.type = "text/plain"

            val sharedIntent = Intent.createChooser(intent, "برنامه اشتراک گذاری را انتخاب نمایید:")
            startActivity(sharedIntent)
        }
    }


    private fun onMerchantMissing() {
    }

    fun bindMerchant() {
        if (presenter.merchant != null) {
            tvNavBarTitle.text = presenter.merchant?.company?.name
            // This is the only assignment of the lateinit scroller, so calling scrollToPosition
            // before a successful bind throws UninitializedPropertyAccessException.
            smoothScroller = TopSmoothScroller(context)
            recyclerView.layoutManager = LinearLayoutManager(context)
            // The adapter receives this fragment so it can push detail screens and request
            // scrolls.
            adapter = MerchantDealsAdapter(requireContext(), presenter.merchant!!, this)
            recyclerView.adapter = adapter
        } else {
            onMerchantMissing()
        }
        removeProgressView(recyclerView)
    }



    override fun onDestroyView() {
        super.onDestroyView()

    }

    // Load failures are not shown on this screen
    fun handleResponse(response: JResponse<*>) {
        removeProgressView(recyclerView)
    }

    /**
     * SNAP_TO_START aligns the target row with the top of the list instead of scrolling it just
     * into view.
     */
    class TopSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

    /**
     * The adapter's header callback uses this with position 0 to return to the top.
     */
    fun scrollToPosition(position: Int) {
        smoothScroller.targetPosition = position
        recyclerView?.layoutManager?.startSmoothScroll(smoothScroller)

    }

}
