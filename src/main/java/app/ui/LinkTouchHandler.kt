/*
 * Link-click movement method that swallows exceptions from link handling and reports the touch as
 * consumed, shared through a lazily created instance.
 */
package app.ui

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

class LinkTouchHandler : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(widget, buffer, event)
        } catch (ignored: java.lang.Exception) {
            true
        }
    }

    companion object {
        /**
         * The getter creates the instance on first read through the private setter and returns
         * that same object afterwards.
         */
        var instance: LinkTouchHandler? = null
            get() {
                if (null == field) {
                    instance = LinkTouchHandler()
                }
                return field ?: LinkTouchHandler()
            }
            private set
    }
}
