/*
 * Builds the account screen from stored preferences and wires its rows to navigation. It shows the
 * saved city, pushes the city picker, settings, about and login-tab screens, and opens a logout
 * confirmation. Visibility is first set to a signed-out layout with login and register links. When
 * both a date and a user token are stored, that layout is replaced by the e-mail and a profile
 * option. profileComplete then decides whether the option row leads to the login tabs or to
 * registration.
 */
package app.account

import analytics.EventTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import app.auth.LoginTabsFragment
import app.citySelection.CitySelectionFragment
import app.common.UserPreferences
import app.register.RegisterFragment
import app.settings.SettingsFragment
import app.ui.BaseScreenFragment
import app.ui.about.AboutFragment
import app.util.addProgressView
import app.util.dpToPx
import app.util.removeProgressView
import app.util.showConfirmDialog
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import java.lang.ref.WeakReference

class AccountFragment : BaseScreenFragment() {

    var presenter = WeakViewHolder(WeakReference(this@AccountFragment))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = requireView().findViewById<LinearLayoutCompat>(R.id.downer_linearLayout)
        // ViewCompat.setElevation takes pixels, so the 2 dp value is converted with the current
        // context before use.
        ViewCompat.setElevation(
            container,
            2.dpToPx(requireContext()).toFloat()
        )
        val textview_yourCity_profile = requireView().findViewById<MyTextView>(R.id.textview_yourCity)
        // selectedCity may be null; then a null cityName is passed as the format argument of
        // R.string.your_city.
        val city = UserPreferences(requireContext()).selectedCity
        textview_yourCity_profile.text = getString(R.string.your_city, city?.cityName)
        val layout_chooseCity = requireView().findViewById<LinearLayout>(R.id.layout_chooseCity)
        layout_chooseCity?.setOnClickListener {
            // Pushed without the extra boolean that the settings and about rows pass as true.
            pushFragment(
                CitySelectionFragment()
            )
        }
        val layout_setting = requireView().findViewById<LinearLayout>(R.id.layout_setting)
        layout_setting?.setOnClickListener {
            pushFragment(
                SettingsFragment(), true
            )
        }
        val layout_about_obranor=requireView().findViewById<LinearLayout>(R.id.layout_about_obranor)
        layout_about_obranor?.setOnClickListener {
            openAboutScreen()
        }
        val layout_logout = requireView().findViewById<LinearLayout>(R.id.layout_logout)
        layout_logout.setOnClickListener {
            showLogoutDialog()
        }

        val imageView_header = requireView().findViewById<ImageView>(R.id.imageView_header)
        imageView_header?.setImageResource(R.drawable.ic_account_header)

        val textView_login = requireView().findViewById<MyTextView>(R.id.textView_login)
        textView_login?.setOnClickListener {
            val loginTabsFragment = LoginTabsFragment()
            val bundle = Bundle()
            // The login link passes tabItem 1 and the register link passes 0, so one
            // LoginTabsFragment class serves both entries.
            bundle.putInt("tabItem", 1)
            loginTabsFragment.arguments=bundle
            pushFragment(loginTabsFragment)

            // The click is tracked after the push, with a fresh EventTracker for each click.
            EventTracker(requireContext()).trackLoginClick()
        }
        val textView_register = requireView().findViewById<MyTextView>(R.id.textView_register)
        textView_register?.setOnClickListener {
            val loginTabsFragment = LoginTabsFragment()
            val bundle = Bundle()
            bundle.putInt("tabItem", 0)
            loginTabsFragment.arguments=bundle
            pushFragment(loginTabsFragment)

            EventTracker(requireContext()).trackRegisterClick()
        }
        val textView_guestEmail = requireView().findViewById<MyTextView>(R.id.textView_guest_email)
        // Defaults for a signed-out user are applied before the preference check below, so that
        // state needs no else branch.
        textView_guestEmail?.visibility = View.GONE
        val textView_guestOption = requireView().findViewById<MyTextView>(R.id.textView_guest_option)
        textView_guestOption?.visibility = View.GONE

        textView_login?.visibility = View.VISIBLE
        textView_register?.visibility = View.VISIBLE
        val userPreferences = UserPreferences(requireContext())
        // Signed in (date and token stored): show the e-mail and the profile option
        userPreferences.getDate()?.let { jDate ->

            userPreferences.getUserToken()?.let { jToken ->

                val container_clContent =
                    requireView().findViewById<ConstraintLayout>(R.id.clContent)
                // The progress view added here is removed at the end of this block under the same
                // null check, so it only spans the synchronous rebinding.
                if (container_clContent != null) addProgressView(container_clContent)

                textView_guestOption?.visibility = View.VISIBLE
                textView_login?.visibility = View.GONE
                textView_register?.visibility = View.GONE
                textView_guestEmail?.visibility = View.VISIBLE
                // Shows the first element of the pair returned by getGuestEmailAndSigned, read
                // from a new UserPreferences instance.
                textView_guestEmail!!.text =
                    UserPreferences(requireContext()).getGuestEmailAndSigned().first

                // A complete profile makes the option row lead to the login tabs; an incomplete
                // one makes it lead to RegisterFragment.
                if (userPreferences.profileComplete) {
                    textView_guestOption?.setText(view.context.getString(R.string.pageEditProfile_editProfile))
                    val layout_loginSingup = requireView().findViewById<LinearLayout>(R.id.layout_loginSingup)
                    layout_loginSingup?.setOnClickListener {
                        // The label is re-read at click time and compared with the edit-profile
                        // string, because its text decides which bundle is built.
                        val guestOptionText =
                            requireView().findViewById<MyTextView>(R.id.textView_guest_option)?.text
                        if (guestOptionText == view.context.getString(R.string.pageEditProfile_editProfile)) {
                            //Edit Profile
                            val loginTabsFragment = LoginTabsFragment()
                            val bundle = Bundle()
                            bundle.putInt("tabItem", 1)
                            // Same tab index as the plain login branch, plus the stored e-mail, so
                            // the login tabs receive the address already on record.
                            bundle.putString(
                                "email_address",
                                UserPreferences(requireContext()).getGuestEmailAndSigned().first
                            )
                            loginTabsFragment.arguments = bundle
                            pushFragment(loginTabsFragment)
                        } else {
                            //Login
                            val loginTabsFragment = LoginTabsFragment()
                            val bundle = Bundle()
                            bundle.putInt("tabItem", 1)
                            loginTabsFragment.arguments = bundle
                            pushFragment(loginTabsFragment)
                        }
                    }

                } else {
                    // For an incomplete profile the option label shows the guest warning instead
                    // of the edit-profile text.
                    textView_guestOption?.text = view.context.getString(R.string.warning_userIsGuest)
                    val layout_loginSingup =
                        requireView().findViewById<LinearLayout>(R.id.layout_loginSingup)
                    layout_loginSingup?.setOnClickListener {
                        pushFragment(
                            RegisterFragment()
                        )
                    }
                }

                if (container_clContent != null) removeProgressView(container_clContent)
            }
        }
        // The logout row is only ever made visible here, for logged-in or guest users; otherwise
        // it keeps the visibility set in the layout.
        if(userPreferences.isLoggedIn||userPreferences.isGuest)
            layout_logout.visibility=View.VISIBLE

    }


    fun openAboutScreen() {
        val aboutUs = AboutFragment()
        // Opened on its own (mainFrame), unlike the city picker push.
        pushFragment(aboutUs, true)
    }

    fun showLogoutDialog() {
        // Without an attached context no dialog is shown and the tap does nothing.
        context?.let { context ->
            context.showConfirmDialog(
                R.string.title_logout,
                R.string.dialog_logout_message,
                R.string.dialog_no,
                {
                    // Runs only from the confirm action; the dialog's negative button uses
                    // R.string.dialog_no.
                    ProfileFragment.logout(this@AccountFragment.context, activity as MainActivity)
                }
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
