/*
 * Binds the success card for a paid deal: the merchant name, a horizontally paged list of its
 * coupons from CouponListAdapter, and one action button. When any coupon has an external code, the
 * button copies every external code to the clipboard. Otherwise it opens a coupon web page for the
 * first coupon's deal user in another app through ACTION_VIEW.
 */
package app.veldaro

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import app.common.UserPreferences
import app.deal.adapters.CouponListAdapter
import app.util.prependRtlMark
import app.util.toInt
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.models.JPaymentSuccessDeal
import java.net.URLDecoder

class DealSuccessViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val merchantNameText: MyMediumTextView = rootView.findViewById(R.id.text_merchantName)
    private val shareButton: MyButton = rootView.findViewById(R.id.showMyObranorBtn)
    private val couponsList: RecyclerView = rootView.findViewById(R.id.recyclerView_barcodes)

    fun bind(
        activity: Activity,
        userDeal: JPaymentSuccessDeal
    ) {

        merchantNameText.text = userDeal.deal.shortName.toPersianDigits().prependRtlMark()

        val helper = PagerSnapHelper()
        // The third argument reverses the item order along the horizontal axis.
        val horizontalLayoutManager = LinearLayoutManager(rootView.context, RecyclerView.HORIZONTAL, true)
        couponsList.layoutManager = horizontalLayoutManager
        // The fling listener is cleared on every bind before the helper is attached to the list.
        couponsList.onFlingListener = null
        // attachToRecyclerView throws when the list already has a fling listener, which a helper
        // from an earlier bind of this recycled holder would have left behind.
        helper.attachToRecyclerView(couponsList)

        val myAdapter = CouponListAdapter(activity, rootView.context, userDeal.dealUserCoupons)
        couponsList.adapter = myAdapter

        //if any external code is filled, the button copies all codes instead of opening the coupons page
        val hasExternalCode =  userDeal.dealUserCoupons.any{ !it.externalCode.isNullOrEmpty() }

        if (hasExternalCode){
            val copyAllText = rootView.context.getString(R.string.copy_all_codes)
            shareButton.text = copyAllText.toPersianDigits().prependRtlMark()
            shareButton.setOnClickListener { view ->
                copyAllCodes(userDeal, view)
            }

        } else {
            val saveAllText = rootView.context.getString(R.string.save_all_netbargs)
            shareButton.text = saveAllText.toPersianDigits().prependRtlMark()
            shareButton.setOnClickListener { view ->
                saveAllNetbargs(userDeal, activity, view)
            }
        }
    }

    private fun copyAllCodes(userDeal: JPaymentSuccessDeal, view: View) {
        val clipboard = rootView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        var message = ""
        // Each code ends with a newline, so A1 and B2 become two lines; a coupon with a null
        // external code adds the word null.
        for (item in userDeal.dealUserCoupons){
            message += item.externalCode + "\n"
        }

        val clip = ClipData.newPlainText("کد تخفیف ${userDeal.deal.shortName}", message)
        // This throws if the system returns no clipboard service.
        clipboard!!.setPrimaryClip(clip)
        if (rootView.context != null) {
            Toast.makeText(rootView.context, rootView.context.getString(R.string.code_copied), Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveAllNetbargs(userDeal: JPaymentSuccessDeal, activity: Activity, view: View) {
        // The URL carries the first coupon's dealUserId, the stored user token and the guest flag
        // converted with toInt; an empty coupon list or a missing token throws while the URL is
        // built.
        val uriBuilder = Uri.Builder()
                .scheme("https")
                .authority("deals.example")
                .appendPath("dealUsers")
                .appendPath("appViewCoupon")
                .appendQueryParameter("code", "${userDeal.dealUserCoupons[0].dealUserId}")
                .appendQueryParameter("token", UserPreferences(rootView.context).userToken!!)
                .appendQueryParameter("is_fast_register", UserPreferences(rootView.context).isGuest.toInt().toString())

        // Decoding undoes the percent-encoding that the builder applied to query values, before
        // the string is parsed back into a Uri.
        val myUrl: String = URLDecoder.decode(uriBuilder.build().toString(), "UTF-8")

        val shareIntent = Intent(Intent.ACTION_VIEW, Uri.parse(myUrl))

        // startActivity throws ActivityNotFoundException when no installed app handles the view
        // intent.
        activity.startActivity(shareIntent)

    }
}
