/*
 * A tap on the bottom bar reads the code, trims it and sends it with the app's version code. A
 * progress HUD shows until one of the two callbacks hides it. On success the result is posted and
 * the popup closes through its screen controller. On failure the popup stays open so the code can
 * be corrected.
 */
package app.giftcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import app.common.EventPoster
import app.network2.FormEncoder
import app.payment.fetchGiftCard
import app.ui.BaseScreenFragment
import app.util.hideKeyboard
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyEditText
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView

/**
 * Popup of the checkout screen: the entered gift card code is checked by the server, and an
 * accepted code is posted (GIFT_CODE_ADDED) for the checkout total before the popup closes.
 */
class CreateGiftCardDialog : BaseScreenFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gift_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RelativeLayout>(R.id.vwBottom).setOnClickListener {
            // An empty code is not checked here and goes to the server like any other.
            val code = view.findViewById<MyEditText>(R.id.edGiftCode).text.toString().trim()
            @Suppress("DEPRECATION")
            val versionCode = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionCode
            showProgressHUD()
            FormEncoder(requireContext()).fetchGiftCard(code, versionCode.toString(), {
                dismissProgressDialog()
                // Posted before dismissing, so listeners receive the accepted card even though
                // this screen closes next.
                EventPoster.sendGiftCodeAdded(it.result)
                hideKeyboard(view)
                screenController?.dismiss()
            }, {
                dismissProgressDialog()
                // The failure can arrive after the view is gone, so the toast shows only while the
                // view is ready.
                if (isViewReady()) Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
            })
        }

        view.findViewById<MyObranorTextView>(R.id.button_close_popup).setOnClickListener {
            // screenController may be null, and then the close button does nothing.
            screenController?.dismiss()
        }
    }

    companion object {
        fun newInstance(): CreateGiftCardDialog = CreateGiftCardDialog()
    }
}
