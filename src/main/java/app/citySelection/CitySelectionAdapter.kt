/*
 * Shows the city list as radio buttons, filters it by search text and reports which row the user
 * picks. The list it displays is the same list object passed in, so filter() rewrites the caller's
 * list in place, refilling it from a full copy taken from the presenter. Only one button stays
 * checked, because the adapter remembers the last checked button and unchecks it on the next pick.
 */
package app.citySelection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import app.common.UserPreferences
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyRadioButton
import com.DalvaDex.Obranor.models.JCity

class CitySelectionAdapter
constructor(
    items: ArrayList<JCity>,
    private val logic: CitySelectionPresenter,
    private val context: Context,
    private val onSelect: (position: Int) -> Unit
) :
    RecyclerView.Adapter<CitySelectionAdapter.CityViewHolder>() {

    private val cities: ArrayList<JCity> = items;
    private var allCities: ArrayList<JCity> = ArrayList()


    private var selectedPosition = -1
    private var selectedRadioButton: RadioButton? = null

    // Keeps the cities whose name contains the text, matched case-sensitively, and empty text
    // restores the full copy. The remembered selection is cleared because positions shift, so row
    // 3 before filtering may hold another city afterward.
    fun filter(charText: String) {

        cities.clear();
        if (charText.isEmpty()) {
            cities.addAll(allCities);
        } else {
            for (city: JCity in allCities) {
                if (city.cityName.contains(charText)) {
                    cities.add(city);
                }
            }
        }
        selectedPosition = -1
        selectedRadioButton = null
        notifyDataSetChanged();
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {

        // Runs for every new holder, taking a fresh copy of the presenter's allCities each
        // time.
        this.allCities = ArrayList(logic.allCities);

        val root = LayoutInflater.from(parent.context).inflate(
            R.layout.view_adapter_city_item,
            parent, false
        )
        return CityViewHolder(root)
    }


    override fun getItemCount(): Int {
        return cities.size
    }

    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        // A row is checked when its city id matches the stored selected id, and that button
        // becomes the one to uncheck on the next pick.
        holder.radioButton.isChecked =
            cities[position].cityId == UserPreferences(context).selectedCityId
        if (holder.radioButton.isChecked) {
            selectedRadioButton = holder.radioButton
        }
        holder.radioButton.text = cities[position].cityName
        holder.radioButton.setOnClickListener(createOnItemClickListener(position, holder))
        // Reset to visible first because holders are recycled, and only the last row hides its
        // divider, for example position 4 of 5.
        holder.divider.visibility = View.VISIBLE
        if (position == itemCount - 1) {
            holder.divider.visibility = View.GONE
        }
    }

    private fun createOnItemClickListener(
                                          position: Int,
                                          holder: CityViewHolder
    ): View.OnClickListener? {

        return View.OnClickListener {
            // A repeat click on the selected row does nothing. Otherwise the earlier button is
            // unchecked and onSelect gets this row's position.
            if (selectedPosition == position)
                return@OnClickListener
            selectedRadioButton?.isChecked = false
            selectedRadioButton = holder.radioButton
            selectedPosition = position
            onSelect.invoke(selectedPosition)
        }
    }



    class CityViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val radioButton = itemView.findViewById<MyRadioButton>(R.id.radioButton)
        val divider = itemView.findViewById<View>(R.id.line)
    }

}
