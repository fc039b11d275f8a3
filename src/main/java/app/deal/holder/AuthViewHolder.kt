package app.deal.holder

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.common.UserPreferences
import app.deal2.DealPageFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyBoldTextView

// Represents authentication-related actions like login and registration.
class AuthViewHolder(rootView: View, private val fragment: DealPageFragment) : RecyclerView.ViewHolder(rootView) {

    // Hold references to the views for authentication-related UI elements.
    private val registerText: MyBoldTextView = rootView.findViewById<MyBoldTextView>(R.id.tvRegister)!!
    /**
     * Each `!!` throws during construction if the view is missing from the layout.
     */
    private val loginText: MyBoldTextView = rootView.findViewById<MyBoldTextView>(R.id.tvLogin)!!
    private val completeInfoText: MyBoldTextView = rootView.findViewById<MyBoldTextView>(R.id.tvCompleteInfo)!!
    private val guestView: LinearLayout = rootView.findViewById<LinearLayout>(R.id.guest_container)!!
    private val isNotGuestView: LinearLayout = rootView.findViewById<LinearLayout>(R.id.is_not_guest_container)!!

    /**
     * Guest state is read only once, when the holder is created. There is no bind step, so a
     * recycled holder keeps the layout it was built with.
     */
    init {
        // Set the visibility of the view based on whether the user is a guest.
        val sharedPref = UserPreferences(rootView.context)
        if (sharedPref.getIsGuest()) {
            guestView.visibility = View.VISIBLE
            isNotGuestView.visibility = View.GONE
        } else {
            guestView.visibility = View.GONE
            isNotGuestView.visibility = View.VISIBLE
        }

        // Set click listeners for the authentication views.
        rootView.setOnClickListener { onRootClick(rootView, it) }
        loginText.setOnClickListener { onLoginClick(it) }
        registerText.setOnClickListener { onRegisterClick(it) }
        completeInfoText.setOnClickListener { onCompleteInfoClick(it) }
    }

    // Handles clicks on the root view.
    private fun onRootClick(rootView: View, v: View) {
        // Preferences are read again on each click, so the click target follows the current guest
        // state even if the shown containers are out of date.
        val sharedPref = UserPreferences(rootView.context)
        if (sharedPref.getIsGuest()) openProfile()
        else openLogin()
    }

    // Handles clicks on the login text.
    private fun onLoginClick(v: View) {
        openLogin()
    }

    // Handles clicks on the register text.
    private fun onRegisterClick(v: View) {
        openRegister()
    }

    // Handles clicks on the complete info text.
    private fun onCompleteInfoClick(v: View) {
        openProfile()
    }

    // Navigates the user to the profile screen.
    fun openProfile() {
        fragment.openCompleteProfile()
    }

    // Navigates the user to the login screen.
    fun openLogin() {
        fragment.openLoginTabs()
    }

    // Navigates the user to the register screen.
    fun openRegister() {
        fragment.openRegisterTab()
    }
}
