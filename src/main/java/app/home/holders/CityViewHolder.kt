/*
 * Shows the city saved in user preferences in a home list row and hands taps on the row to the
 * owning fragment.
 */
package app.home.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.common.UserPreferences
import app.home.HomeFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView

class CityViewHolder(
        val view: View,
        val homeFragment: HomeFragment
) : RecyclerView.ViewHolder(view) {
    val tvCity: MyTextView = view.findViewById(R.id.tvCity)

    fun bind() {
        // Preferences are read anew on every bind, so a rebind after a city change shows the new
        // name; with no selected city the text is set to null.
        val selectedCity = UserPreferences(tvCity.context).selectedCity
        tvCity.text = selectedCity?.cityName
        // A tap asks the fragment to open the city selection popup.
        view.setOnClickListener {
            homeFragment.showCitySelection()
        }
    }
}
