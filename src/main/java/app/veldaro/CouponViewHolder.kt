/*
 * Fills one coupon page with its used status, page label and codes. A coupon with an external code
 * shows only that code; otherwise the public and unique codes are shown and combined into a QR
 * bitmap generated with ZXing. Code text is converted to Persian digits and prefixed with an RTL
 * mark before display.
 */
package app.veldaro

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.util.dpToPx
import app.util.getScreenWidth
import app.util.prependRtlMark
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyBarcodeConstraintLayout
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JDealUserCoupons
import com.google.zxing.WriterException

class CouponViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val barcodeImage: ImageView = rootView.findViewById(R.id.img_barcodeImg)
    private val publicCodeText: MyTextView = rootView.findViewById(R.id.text_public_code)
    private val uniqueCodeText: MyTextView = rootView.findViewById(R.id.text_uniqe_code)
    private val usedStatusText: MyTextView = rootView.findViewById(R.id.text_is_used_status)
    private val pageNumberText: MyTextView = rootView.findViewById(R.id.text_pageNumber)
    private val barcodeContainer: MyBarcodeConstraintLayout = rootView.findViewById(R.id.container)


    fun bind(activity: Activity, dealUserCoupons: JDealUserCoupons, positionTxt: String, index: Int) {

        val isUsed = dealUserCoupons.isUsed

        // A null isUsed leaves the status text and its color as the layout or an earlier bind left
        // them.
        if (isUsed != null) {
            usedStatusText.text = activity.getString(if (isUsed) R.string.coupon_used else R.string.coupon_unused)
            usedStatusText.setTextColor(
                androidx.core.content.ContextCompat.getColor(
                    activity,
                    if (isUsed) R.color.red else R.color.green
                )
            )
            // Visibility is only switched on here; nothing in bind hides the status for unused
            // coupons.
            if (isUsed)
                usedStatusText.visibility = View.VISIBLE
        }

        pageNumberText.text = positionTxt

        // For index 1 the border line is hidden and the item is widened to the screen width
        // returned by getScreenWidth.
        if (index == 1) {
            barcodeContainer.hideBorderLine()
            val width = getScreenWidth(rootView, activity)
            val layoutParams = rootView.layoutParams
            layoutParams.width = width
            rootView.layoutParams = layoutParams
        }


        // An empty external code counts the same as null, so the QR branch runs for it.
        if (!dealUserCoupons.externalCode.isNullOrEmpty()) {
            barcodeImage.visibility = View.GONE
            uniqueCodeText.visibility = View.INVISIBLE
            publicCodeText.text = " کد: " + (dealUserCoupons.externalCode!!.toPersianDigits().prependRtlMark())
        } else {
            barcodeImage.visibility = View.VISIBLE
            uniqueCodeText.visibility = View.VISIBLE
            publicCodeText.text = " کد عمومی : " + (dealUserCoupons.publicCode.toPersianDigits().prependRtlMark())
            uniqueCodeText.text =  "کد اختصاصی : " + (dealUserCoupons.uniqueCode.toPersianDigits().prependRtlMark())

            //generate barcodes:
            val qrCodeWriter = com.google.zxing.qrcode.QRCodeWriter()
            try {
                // The payload joins both codes with an asterisk, so public AB12 and unique X9 give
                // AB12*X9, drawn as a square 168 dp wide converted to pixels.
                val bitMatrix = qrCodeWriter.encode(
                    dealUserCoupons.publicCode + "*" + dealUserCoupons.uniqueCode, com.google.zxing.BarcodeFormat.QR_CODE,
                    168.dpToPx(rootView.context), 168.dpToPx(rootView.context)
                )
                val writer = com.journeyapps.barcodescanner.BarcodeEncoder()
                val bmp = writer.createBitmap(bitMatrix)
                barcodeImage.setImageBitmap(bmp)
            } catch (e: WriterException) {
                e.printStackTrace()
            }
        }

    }
}
