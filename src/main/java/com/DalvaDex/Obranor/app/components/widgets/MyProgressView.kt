/*
 * Container that, from either constructor, inflates widget_progress as its only child; the layout
 * is inflated with this view as root but not attached, then added explicitly.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.DalvaDex.Obranor.R

class MyProgressView : RelativeLayout {

    constructor(context: Context) : super(context) {
        inflateProgressLayout()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateProgressLayout()
    }

    fun inflateProgressLayout() {
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // progress layout resource
        addView(layoutInflater.inflate(R.layout.widget_progress, this, false))
    }
}
