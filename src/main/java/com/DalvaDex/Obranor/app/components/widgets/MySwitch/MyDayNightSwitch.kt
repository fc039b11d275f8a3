package com.DalvaDex.Obranor.app.components.widgets.MySwitch

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * Switches between the day and night themes; on means night. The listener hears the user's
 * changes.
 */
class MyDayNightSwitch(context: Context, attrs: AttributeSet) : SwitchCompat(context, attrs) {
    private var listener: ((Boolean) -> Unit)? = null

    init {
        setOnCheckedChangeListener { _, isChecked -> listener?.invoke(isChecked) }
    }

    fun setNightMode(night: Boolean, animate: Boolean) {
        val userListener = listener
        listener = null
        isChecked = night
        listener = userListener
        if (!animate) jumpDrawablesToCurrentState()
    }

    fun setListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }
}
