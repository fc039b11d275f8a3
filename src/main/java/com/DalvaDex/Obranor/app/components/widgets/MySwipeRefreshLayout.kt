/*
 * Sets the refresh spinner's colours in init: the app's primary colour followed by three platform
 * holo colours, which the spinner cycles through while refreshing.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.DalvaDex.Obranor.R

class MySwipeRefreshLayout(context: Context, attributeSet: AttributeSet): SwipeRefreshLayout(context, attributeSet) {
    init {
        setColors()
    }

    fun setColors() {
        setColorSchemeResources(
            R.color.primary_color,android.R.color.holo_green_dark
            ,android.R.color.holo_orange_dark,android.R.color.holo_blue_dark
        )
    }
}
