package app.address

import address.AddressFormFragment
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.BaseActivity
import app.ui.BaseScreenFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JAddress
import popup.MyPopup

/**
 * The screen an address row or the add button leads to: the address form, empty for a new address.
 */
object AddressRoutes {
    fun detailRoute(address: JAddress? = null): BaseScreenFragment = AddressFormFragment.newInstance(address)
}

/**
 * Opens a route as a popup over the main content, the way the basket opens the address form.
 */
internal fun BaseScreenFragment.openScreen(route: BaseScreenFragment) {
    val activity = activity as BaseActivity
    MyPopup.create(activity, route, activity.supportFragmentManager,
        activity.findViewById<ConstraintLayout>(R.id.main_content), 0.9f, 0.9f, 0.9f)
}
