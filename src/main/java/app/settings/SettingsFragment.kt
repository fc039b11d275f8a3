/*
 * Shows the settings screen: a day/night switch, four notification switches and, for logged-in
 * users, an organization code row. Settings come from NotificationSettingsPresenter, which holds a
 * fetched notification object and a pending one that the switch handlers edit. The submit bar is
 * visible only while the two differ. The presenter reports back through loadSwitchStates,
 * showError and onSettingsUpdated. Submitting shows a progress HUD and sends the pending values,
 * and a successful update closes the screen.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MySwitch.MyDayNightSwitch
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JResponse
import app.common.UserPreferences
import java.lang.ref.WeakReference
import app.orgcodeview.OrgCodeView
import popup.MyPopup
import app.ui.BaseActivity
import app.ui.BaseScreenFragment
import app.util.addProgressView
import app.util.dpToPx
import app.util.removeProgressView
import app.util.toPersianDigits

class SettingsFragment : BaseScreenFragment() {

    /**
     * The presenter gets the fragment through a WeakReference, so holding a callback target does
     * not keep the fragment reachable.
     */
    private val presenter =
            NotificationSettingsPresenter(
                    WeakReference(this)
            )

    /**
     * Runs after every switch change. For example, a fetched special_deals of 1 with a pending 0
     * shows the bar, and switching back to 1 hides it again.
     */
    private fun updateSubmitVisibility() {
        if (hasUnsavedChanges())
            requireView().findViewById<ConstraintLayout>(R.id.vwSubmitContainer).visibility = View.VISIBLE
        else
            view?.findViewById<ConstraintLayout>(R.id.vwSubmitContainer)?.visibility = View.GONE
    }

    private fun setupOrganizationCode() {

        // Logged-out users return here, so no progress view is added, fetchSettings is never
        // called and the switches keep their layout defaults.
        if (!UserPreferences(requireContext()).isLoggedIn)
            return

        requireView().findViewById<ConstraintLayout>(R.id.organizationCodeConstraint).visibility = View.VISIBLE

        // The progress view added here is removed by loadSwitchStates or by showError.
        view?.addProgressView()

        requireView().findViewById<LinearLayout>(R.id.settingSwitchesContainer).visibility = View.VISIBLE

        presenter.fetchSettings()
    }

    private fun hasUnsavedChanges(): Boolean {

        val fetched = presenter.notification
        val pending = presenter.pendingNotification

        // The four flags are compared null-safely. If both objects are null, every comparison is
        // equal and the result is false.
        return fetched?.favorite_merchant != pending?.favorite_merchant ||
               fetched?.special_deals != pending?.special_deals ||
               fetched?.coupon_end_date != pending?.coupon_end_date ||
               fetched?.last_moment != pending?.last_moment
    }

    fun showError(response: JResponse<*>) {

        // The retry action repeats fetchSettings on the same presenter.
        view?.removeProgressView()

        (activity as BaseActivity).showErrorView(
                message = response.message,
                onRetry = {
                    presenter.fetchSettings()
                }
        )
    }

    // click handler for back button
    fun onBackClick(view: View) {
        goBack()
    }

    fun openOrganizationDialog() {

        val act = activity as BaseActivity
        val fragment = OrgCodeView()
        // Opens OrgCodeView as a popup inside the activity's main_content with a 0.9 height
        // multiplier.
        MyPopup.create(
                act,
                fragment,
                act.supportFragmentManager,
                act.findViewById<ConstraintLayout>(R.id.main_content),
                heightMul = 0.9f
        )
    }

    fun loadSwitchStates() {

        view?.removeProgressView()

        (view?.findViewById<Switch>(R.id.switchNotifyFavSellerObranor))?.let {
            // A missing notification counts as enabled: null compared with 0 is unequal, so every
            // switch ends up checked when nothing was fetched, and only an explicit 0 unchecks a
            // switch.
            it.isChecked = !(presenter.notification?.favorite_merchant == 0)
        }

        (view?.findViewById<Switch>(R.id.switchNotifySpecialObranor))?.let {
            // When the state actually changes, setting isChecked fires the listeners attached in
            // onViewCreated, which write into pendingNotification and rerun
            // updateSubmitVisibility.
            it.isChecked = presenter.notification?.special_deals != 0
        }

        (view?.findViewById<Switch>(R.id.switchReminderExpiration))?.let {
            it.isChecked = presenter.notification?.coupon_end_date != 0
        }

        (view?.findViewById<Switch>(R.id.SwitchNotifyLmObranor))?.let {
            it.isChecked = presenter.notification?.last_moment != 0
        }

        // The code text is set only when the user is logged in and both corporation fields are
        // present, which keeps the !! below from failing.
        if (UserPreferences(requireContext()).isLoggedIn
                && presenter.notification?.corporation_group_id != null
                && presenter.notification?.corporation_code != null)
            requireView().findViewById<MyTextView>(R.id.tvOrganizationCode).text =
                    presenter.notification?.corporation_code!!.toPersianDigits()
    }

    // called when the settings update finishes; leaves the screen on success
    fun onSettingsUpdated(success: Boolean) {
        // Dismisses the HUD shown by onSubmitClick. On failure the screen stays open with the
        // pending edits kept.
        dismissProgressDialog()
        if (success)
            goBack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header and the switch container each get a 2dp elevation.
        requireView().findViewById<LinearLayout>(R.id.headerContainer).let {
            ViewCompat.setElevation(
                    it, (2.dpToPx(view.context).toFloat())
            )
        }

        requireView().findViewById<LinearLayout>(R.id.settingSwitchesContainer).let {
            ViewCompat.setElevation(
                    it, (2.dpToPx(view.context).toFloat())
            )
        }

        // Starts the settings load before the switch listeners below are attached.
        setupOrganizationCode()

        requireView().findViewById<MyObranorTextView>(R.id.btnBack).setOnClickListener(::onBackClick)

        requireView().findViewById<MyDayNightSwitch>(R.id.switchDayNight).let {
            // The switch starts from the current default night mode. Picking a mode sets the new
            // default and recreates the activity so the theme is applied.
            it.setNightMode(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES, false)
            it.setListener { isChecked ->
                AppCompatDelegate.setDefaultNightMode(
                        if (isChecked) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
                )
                activity?.recreate()
            }
        }

        // Toggle changes
        (requireView().findViewById<Switch>(R.id.switchNotifyFavSellerObranor))
                .setOnCheckedChangeListener(::onFavoriteSellerChanged)

        // Toggle changes
        (requireView().findViewById<Switch>(R.id.switchNotifySpecialObranor))
                .setOnCheckedChangeListener(::onSpecialDealsChanged)

        // Toggle changes
        (requireView().findViewById<Switch>(R.id.switchReminderExpiration))
                .setOnCheckedChangeListener(::onCouponEndDateChanged)

        // Toggle changes
        (requireView().findViewById<Switch>(R.id.SwitchNotifyLmObranor))
                .setOnCheckedChangeListener(::onLastMomentChanged)


        // organization
        requireView().findViewById<ConstraintLayout>(R.id.organizationCodeConstraint).setOnClickListener(::onOrganizationCodeClick)

        // submit changes
        requireView().findViewById<ConstraintLayout>(R.id.vwSubmitContainer).setOnClickListener(::onSubmitClick)
    }

    fun onOrganizationCodeClick(v: View) {
        openOrganizationDialog()
    }

    fun onSubmitClick(v: View) {
        // The HUD shown here is dismissed in onSettingsUpdated once the presenter reports the
        // result.
        showProgressHUD()
        presenter.updateSettings()
    }

    fun onFavoriteSellerChanged(view: CompoundButton, value: Boolean) {
        // Values are stored as 1 or 0. When pendingNotification is null the assignment is skipped,
        // but visibility is still rechecked.
        presenter.pendingNotification?.favorite_merchant = if (value) 1 else 0
        updateSubmitVisibility()
    }

    fun onSpecialDealsChanged(view: CompoundButton, value: Boolean) {
        presenter.pendingNotification?.special_deals = if (value) 1 else 0
        updateSubmitVisibility()
    }

    fun onCouponEndDateChanged(view: CompoundButton, value: Boolean) {
        presenter.pendingNotification?.coupon_end_date = if (value) 1 else 0
        updateSubmitVisibility()
    }

    fun onLastMomentChanged(view: CompoundButton, value: Boolean) {
        presenter.pendingNotification?.last_moment = if (value) 1 else 0
        updateSubmitVisibility()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
