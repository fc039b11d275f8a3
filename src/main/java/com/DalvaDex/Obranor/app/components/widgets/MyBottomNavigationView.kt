/*
 * Sets FontManager's regular typeface on the small and large labels of each bottom navigation
 * item. It runs once from init, after the superclass constructor has built the menu. It searches
 * the direct children for the menu view, then each item view, for the smallLabel and largeLabel
 * ids. The large label's padding is also cleared. Items added later are restyled only if
 * applyFonts is called again.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import app.font.FontManager
import com.DalvaDex.Obranor.R
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

class MyBottomNavigationView(context: Context, attrs: AttributeSet) : BottomNavigationView(context, attrs) {
    init {
        initFonts()
    }

    fun applyFonts() {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child is BottomNavigationMenuView) {
                val counter = child.childCount
                for (i in 0 until counter) {
                    val innerV = child.getChildAt(i)
                    val subText = innerV.findViewById<View>(R.id.smallLabel)
                    // An item without the id yields null, which fails the is-check and is skipped.
                    if (subText is TextView) {
                        subText.typeface = FontManager.regular(context)
                    }

                    val headerText = innerV.findViewById<View>(R.id.largeLabel)
                    if (headerText is TextView) {
                        headerText.typeface = FontManager.regular(context)
                        headerText.setPadding(0, 0, 0, 0)
                    }
                }
            }
        }
    }
    fun initFonts() {
        applyFonts()
    }
}
