/*
 * Shows the city picker fragment in a popup over the container layout, then moves on to the main
 * screen once a CITY_SELECTED event arrives, so picking a city is what ends this step.
 */
package com.DalvaDex.Obranor.app.scenarios.intro.citySelection

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.DalvaDex.Obranor.R
import app.citySelection.CitySelectionFragment
import app.common.EventType
import app.common.MessageEvent
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import app.ui.BaseActivity
import popup.MyPopup

class CitySelectionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_selection)
        val selectCityFragment = CitySelectionFragment()
        val bundle = Bundle().apply {
            // The fragment receives false under the isFromSettings key, which marks this as the
            // intro-flow use of the picker.
            putBoolean(getString(R.string.isFromSettings), false)
        }
        selectCityFragment.arguments = bundle
        MyPopup.create(
            this,
            selectCityFragment,
            supportFragmentManager,
            getCachedView(R.id.container) as ConstraintLayout,
            .6f,
            .6f,
            .9f,
            android.R.color.transparent,
            false
        )
        // Keyboard listening is attached to the same container that hosts the popup.
        listenKeyboard(getCachedView(R.id.container) as ConstraintLayout)
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        // Only CITY_SELECTED navigates; any other event gets just the base class handling called
        // above.
        if (event.type == EventType.CITY_SELECTED)
            openMainScreen()
    }

    /*open main activity*/
    private fun openMainScreen() {
        present(MainActivity::class.java, true)
    }
}
