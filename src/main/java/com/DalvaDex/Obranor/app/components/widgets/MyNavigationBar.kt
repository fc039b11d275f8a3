/*
 * Draws a raised navigation bar that grows to sit under the status bar: the first measure records
 * the bar's own height, then a posted call adds the status bar height to that height and to the
 * top padding.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import app.common.StatusBarHeight
import app.util.dpToPx
import com.DalvaDex.Obranor.R

open class MyNavigationBar(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    var viewHeight = 0

    init {
        initView()
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs only while viewHeight is 0, so after the first nonzero measure the inset is not
        // added again; a 56px bar with a 24px status bar becomes 80px tall with 24px top padding.
        if (viewHeight == 0) {
            viewHeight = measuredHeight
            post {
                applyStatusBarInset()
            }
        }
    }

    fun initView() {
        // navigation bar background drawable
        setBackgroundResource(R.drawable.nav_bar_background)
        ViewCompat.setElevation(this, 4.dpToPx(context).toFloat())
    }

    fun applyStatusBarInset() {
        val statusBarHeight = StatusBarHeight().getHeight(context)
        layoutParams = layoutParams.apply {
            height = viewHeight + statusBarHeight
        }
        setPadding(0, statusBarHeight, 0, 0)
    }
}
