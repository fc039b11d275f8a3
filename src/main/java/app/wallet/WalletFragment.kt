/*
 * Hosts the wallet screen: it shows the balance, redeems coupon codes, lists payment gateways and
 * starts an online top-up. It owns a WalletLogic that its button listeners from onViewCreated
 * drive, and WalletLogic calls back into showBalance, showCreditResult, showGateways,
 * refreshGateways, showMessage and openPaymentPage once network requests finish. Balance and
 * gateway loading start as soon as the view exists, and a top-up uses the gateway selection
 * WalletLogic keeps, which taps on gateway rows update.
 */
package app.wallet

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppStore
import app.ui.BaseScreenFragment
import app.ui.SpaceItemDecoration
import app.util.dpToPx
import app.util.formatInt
import app.util.parseDoubleToInt
import app.util.toPersianDigits
import app.util.toPersianDigitsByReplace
import app.util.toTenths
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyEditText
import com.DalvaDex.Obranor.app.components.widgets.MyNavigationBar
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyPriceEditText
import com.DalvaDex.Obranor.app.components.widgets.MyProgressView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import java.lang.ref.WeakReference

class WalletFragment : BaseScreenFragment() {
    /**
     * WalletLogic holds the fragment only weakly and lives as long as this fragment instance, so
     * its gateway list and selection persist across view recreation.
     */
    private val walletLogic = WalletLogic(WeakReference(this))


    /**
     * Both toast helpers pass the text through toPersianDigits before showing it; showToast serves
     * the balance-load failure and showMessage the server error messages.
     */
    fun showToast(s: String) {
        Toast.makeText(
            context, s.toPersianDigits(), Toast.LENGTH_SHORT
        ).show()
    }

    fun showMessage(msg: String) {
        Toast.makeText(
            context,
            msg.toPersianDigits(),
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewCompat.setElevation(
            requireView().findViewById<MyNavigationBar>(R.id.navBar),
            2.dpToPx(requireContext()).toFloat()
        )
        ViewCompat.setElevation(
            requireView().findViewById<CardView>(R.id.layout_balance),
            2.dpToPx(requireContext()).toFloat()
        )

        requireView().findViewById<MyObranorTextView>(R.id.btnBack).setOnClickListener {
            goBack()
        }

        // The balance request runs on every view creation; its result arrives later through
        // showBalance, or a toast on failure.
        walletLogic.loadCreditBalance()

        requireView().findViewById<MyButton>(R.id.bttIncreaseByCode).setOnClickListener {
            val couponCode = requireView().findViewById<MyEditText>(R.id.edittext_code).text.toString()
            walletLogic.applyCoupon(couponCode)
        }
        requireView().findViewById<MyButton>(R.id.button_increase_account_value_online).setOnClickListener {
            // An empty field shows the enter-amount alert; otherwise the amount must be at least
            // 1000 before it is multiplied by ten and sent, so 5000 becomes the string "50000". A
            // NumberFormatException from the conversion is only logged and shows nothing to the
            // user.
            if (requireView().findViewById<MyPriceEditText>(R.id.edittext_amount).text.toString().isNotEmpty()) {
                try {
                    val value = requireView().findViewById<MyPriceEditText>(R.id.edittext_amount).integerValue.toInt()
                    if (value >= 1000) {
                        val amountRial = value * 10
                        walletLogic.requestPayment(amountRial.toString())
                    } else {
                        Toast.makeText(
                            context,
                            getString(R.string.alert_minimum_charge),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            } else {
                Toast.makeText(
                    context,
                    getString(R.string.alert_enter_amount),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // showGateways hides the progress view and reveals the list only when this request
        // succeeds; on failure neither view changes.
        walletLogic.loadGateways()

    }

    /**
     * Uses a horizontal layout manager with reverseLayout true, so items run from the end side of
     * the row. It adds 4dp spacing between items and attaches an adapter that reads walletLogic's
     * gateway list directly.
     */
    fun showGateways() {
        requireView().findViewById<MyProgressView>(R.id.vwGatewaysProgress).setVisibility(View.GONE)
        requireView().findViewById<RecyclerView>(R.id.vwGateways).setVisibility(View.VISIBLE)

        requireView().findViewById<RecyclerView>(R.id.vwGateways)?.let { recyclerView ->
            recyclerView.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, true))
        }

        requireView().findViewById<RecyclerView>(R.id.vwGateways)?.let { recyclerView ->
            val spaceDecoration = SpaceItemDecoration(4.dpToPx(requireContext()))
            recyclerView.addItemDecoration(spaceDecoration)
        }

        requireView().findViewById<RecyclerView>(R.id.vwGateways)?.adapter =
            GatewayAdapter(requireContext(), walletLogic)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_wallet3, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Rebinds every row so checked states and borders follow the new selection;
     * WalletLogic.selectGateway calls this after each tap.
     */
    fun refreshGateways() {
        requireView().findViewById<RecyclerView>(R.id.vwGateways).adapter?.notifyDataSetChanged()
    }

    /**
     * Shows the balance returned after a coupon is redeemed, with all but the last six characters
     * of the formatted text enlarged 1.4 times. It also copies the raw balance into the cached
     * user from AppStore, clears the amount field and toasts the server message.
     */
    fun showCreditResult(balance: Int, message: String) {
        val balanceText = getString(R.string.amount_value, balance.toTenths().formatInt())
        val s = SpannableString(balanceText)
        s.setSpan(RelativeSizeSpan(1.4f), 0, s.length - 6, 0)
        requireView().findViewById<MyTextView>(R.id.textview_remain)?.text = s
        if (context != null) {
            AppStore.fromContext(requireContext()).user?.userBalance = balance.toString()
        }

        requireView().findViewById<MyPriceEditText>(R.id.edittext_amount).setText("")

        Toast.makeText(getContext(), message.toPersianDigitsByReplace(), Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Builds the same enlarged balance text as showCreditResult, but from the string balance via
     * parseDoubleToInt, and leaves the cached user and the amount field untouched.
     */
    fun showBalance(userBalance: String) {

        val balanceText = getString(R.string.amount_value, userBalance.parseDoubleToInt().formatInt())
        val s = SpannableString(balanceText)
        s.setSpan(RelativeSizeSpan(1.4f), 0, s.length - 6, 0)
        requireView().findViewById<MyTextView>(R.id.textview_remain)?.text = s

    }

    /**
     * Finishes the hosting activity, then opens the payment page through ACTION_VIEW; the hash
     * returned by fetchBeforePayment goes into the query string with a fixed device parameter.
     */
    fun openPaymentPage(hash: String) {
        val url = "https://payments.example/tehran/mobapp3/mobile_payments/index?hash=$hash&device=android"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        activity?.finish()
        startActivity(intent)
    }


}
