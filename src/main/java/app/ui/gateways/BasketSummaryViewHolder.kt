/*
 * Renders the basket summary card: total, shipping cost, corporation discount, wallet-balance
 * deduction and gift code. bind computes the payable amount as calculateTotalPrice(true) minus the
 * gift code's toman amount. That amount decides how much of the wallet balance the checkbox
 * deducts and how much credit remains. Toggling the checkbox goes through the companion's
 * onBalanceChecked, which applies the same deduction rules and first posts a wallet-use event.
 * Gift code amounts are shown with a short count-up animation.
 */
package app.ui.gateways

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyCompatCheckBox
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JBasket
import com.DalvaDex.Obranor.models.responses.JResGiftCode
import app.common.EventPoster
import app.common.UserPreferences
import androidx.core.view.ViewCompat
import app.util.dpToPx
import app.util.formatInt
import app.util.formatLong
import app.util.toPersianDigits

class BasketSummaryViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    private val totalText: MyTextView = view.findViewById(R.id.tvTotal)
    private val deliveryPriceText: MyTextView = view.findViewById(R.id.tvDeliveryPrice)
    private val useCampaignCodeLayout: LinearLayout = view.findViewById(R.id.vwUseCampaignCode)
    private val useCorporationCodeLayout: LinearLayout = view.findViewById(R.id.vwUseCorporationCode)
    private val corporationPercentageText: MyTextView = view.findViewById(R.id.corporationPercentage)
    private val shippingPriceLayout: LinearLayout = view.findViewById(R.id.shipping_price_container)
    private val acceptedCampaignCodeLayout: LinearLayout = view.findViewById(R.id.vwAcceptedCampaignCode)
    private val changeCodeText: MyTextView = view.findViewById(R.id.tvChangeCode)
    private val campaignCodeText: MyTextView = view.findViewById(R.id.tvCampaignCode)
    private val campaignAmountText: MyTextView = view.findViewById(R.id.tvCampaignAmount)
    private val balanceCheckBox: MyCompatCheckBox = view.findViewById(R.id.cbBalance)
    private val balanceText: MyTextView = view.findViewById(R.id.tvBalance)
    private val balanceLayout: LinearLayout = view.findViewById(R.id.vwBalance)

    init {
        ViewCompat.setElevation(
            view.findViewById<ConstraintLayout>(R.id.vwItemContainer),
            2.dpToPx(view.context).toFloat()
        )
    }

    @SuppressLint("SetTextI18n")
    fun bind(
        basket: JBasket,
        balance: Long,
        giftCode: JResGiftCode?,
        onAddGiftCodeTap: () -> Unit,
        onEditCodeTap: () -> Unit
    ) {
        // The wallet row is hidden only when a token is stored but the user is not flagged as
        // logged in. bind never makes the row visible again, so a recycled holder keeps it hidden.
        if (!UserPreferences(view.context).isLoggedIn && !UserPreferences(view.context).userToken.isNullOrEmpty()) {
            balanceLayout.visibility = View.GONE
        }
        totalText.text = basket.calculateTotalPrice().formatInt()
        // An isPostal value of 0 hides the shipping row. Otherwise, a postCost of 0 is shown as
        // the free label instead of a number.
        if (basket.basket.isPostal == 0) {
            shippingPriceLayout.visibility = View.GONE
        } else {
            shippingPriceLayout.visibility = View.VISIBLE
            deliveryPriceText.text = if (basket.basket.postCost != 0) {
                basket.basket.postCost.formatInt()
            } else {
                "رایگان"
            }
        }
        val persianUserCredit = balance.formatLong()
        balanceCheckBox.setText("کسر از موجودی حساب ($persianUserCredit تومان):")
        // The payable amount can drop to zero or below. For example, a total of 50000 with a gift
        // code of 60000 gives -10000.
        val totalPrice = (basket.calculateTotalPrice(true) - (giftCode?.tomanAmount ?: 0))
        // The corporation row is only ever shown here and is never hidden in bind, so a recycled
        // holder keeps it visible.
        if (basket.corporationPercentage != null) {
            useCorporationCodeLayout.visibility = View.VISIBLE
            corporationPercentageText.text = "%${basket.corporationPercentage!!.toPersianDigits()}"
        }
        // The listener captures this bind's totalPrice, credit text and balance, so a later toggle
        // uses the values from the latest bind.
        balanceCheckBox.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onBalanceChecked(
                totalPrice,
                this,
                persianUserCredit,
                balance,
                buttonView,
                isChecked
            )
        }
        // Logged-in users with a positive balance start with the deduction turned on. bind itself
        // never unchecks the box.
        if (UserPreferences(view.context).isLoggedIn && balance > 0L) {
            balanceCheckBox.setChecked(true)
        }
        // When nothing is left to pay, the deduction shows 0. Otherwise the deduction is
        // min(total, balance) and the label shows the remaining credit. For example, a total of
        // 30000 with a balance of 50000 deducts 30000 and leaves 20000; with a balance of 20000 it
        // deducts all 20000 and leaves 0.
        if (balanceCheckBox.isChecked()) {
            if (totalPrice <= 0) balanceText.text = "0".toPersianDigits().also {
                balanceCheckBox.setText("کسر از موجودی حساب ($persianUserCredit تومان):")
            }
            else if (balance != 0L) {
                var remainCredit = "0".toPersianDigits()
                if (totalPrice.toLong() <= balance) {
                    balanceText.text = totalPrice.formatInt()
                    remainCredit = (balance - totalPrice.toLong()).formatLong()
                } else {
                    balanceText.text = balance.formatLong()
                }
                balanceCheckBox.setText("کسر از موجودی حساب ($remainCredit تومان):")
            }
        } else {
            balanceText.text = "0".toPersianDigits()
            balanceCheckBox.setText("کسر از موجودی حساب ($persianUserCredit تومان):")
        }
        if (giftCode != null) {
            useCampaignCodeLayout.visibility = View.GONE
            acceptedCampaignCodeLayout.visibility = View.VISIBLE
            campaignCodeText.text = "کد هدیه (${giftCode.code})"
            // When the gift code exceeds the total, only the part actually used is animated. For
            // example, a total of 50000 with a 60000 gift gives totalPrice -10000, so 50000 is
            // shown.
            if (totalPrice <= 0) {
                animateAmount(campaignAmountText, totalPrice + giftCode.tomanAmount)
            } else {
                animateAmount(campaignAmountText, giftCode.tomanAmount)
            }
        } else {
            useCampaignCodeLayout.visibility = View.VISIBLE
            acceptedCampaignCodeLayout.visibility = View.GONE
        }
        // Tapping change switches the card back to the code-entry row before notifying the caller
        // through onEditCodeTap.
        changeCodeText.setOnClickListener {
            useCampaignCodeLayout.visibility = View.VISIBLE
            acceptedCampaignCodeLayout.visibility = View.GONE
            onEditCodeTap()
        }
        useCampaignCodeLayout.setOnClickListener {
            onAddGiftCodeTap()
        }
    }

    /**
     * Counts the text up from 0 to the target over 850 ms. When the animation ends, the final
     * value is shown formatted with formatInt.
     */
    private fun animateAmount(view: TextView, to: Int) {
        val amountAnimator = ValueAnimator.ofInt(0, to)
        amountAnimator.duration = 850L
        amountAnimator.addUpdateListener {
            // Intermediate frames show the raw number with Persian digits only; the end listener
            // applies the full formatting.
            view.text = it.animatedValue.toString().toPersianDigits()
        }
        amountAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                view.text = to.formatInt()
            }

            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
        amountAnimator.start()
    }

    companion object {
        /**
         * Posts the wallet-use event for the new state first, then updates the deduction text and
         * label using the same rules as bind. The one difference is that a checked box with zero
         * credit leaves both texts unchanged.
         */
        fun updateBalanceState(
            totalPrice: Int,
            holder: BasketSummaryViewHolder,
            persianUserCredit: String,
            userCredit: Long,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            EventPoster.sendUseWallet(isChecked)
            if (isChecked) {
                if (totalPrice <= 0) holder.balanceText.text = "0".toPersianDigits().also {
                    holder.balanceCheckBox.setText("کسر از موجودی حساب ($persianUserCredit تومان):")
                }
                else if (userCredit == 0L) Unit
                else {
                    var remainCredit = "0".toPersianDigits()
                    if (totalPrice.toLong() <= userCredit) {
                        holder.balanceText.text = totalPrice.formatInt()
                        remainCredit = (userCredit - totalPrice.toLong()).formatLong()
                    } else {
                        holder.balanceText.text = userCredit.formatLong()
                    }
                    holder.balanceCheckBox.setText("کسر از موجودی حساب ($remainCredit تومان):")
                }
            } else {
                holder.balanceText.text = "0".toPersianDigits()
                holder.balanceCheckBox.setText("کسر از موجودی حساب ($persianUserCredit تومان):")
            }
        }

        /**
         * Entry point used by the checkbox listener; it forwards every argument unchanged to
         * updateBalanceState.
         */
        fun onBalanceChecked(
            totalPrice: Int,
            holder: BasketSummaryViewHolder,
            persianUserCredit: String,
            userCredit: Long,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            updateBalanceState(
                totalPrice,
                holder,
                persianUserCredit,
                userCredit,
                buttonView,
                isChecked
            )
        }
    }
}
