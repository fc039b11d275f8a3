/*
 * Shows a pending fragment from AppStore inside a popup built by MyPopup.create, sized and styled
 * by intent extras. The handle is read from the store and cleared there. The content layout,
 * height multipliers, optional background colour and dismissible flag are then passed to MyPopup,
 * and keyboard listening is attached to the same layout. With no handle the activity finishes.
 */
package com.DalvaDex.Obranor.app.components.myPopup

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.AppStore
import app.ui.BaseActivity
import com.DalvaDex.Obranor.R
import popup.MyPopup
import android.view.View

class MyPopupActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_popup)

        // With no pending fragment the activity finishes at once. The handle is cleared before
        // use, so it is consumed only once.
        AppStore.fromContext(this).pendingFragment?.let { handle ->
            AppStore.fromContext(this).pendingFragment = null

            val content_layout: ConstraintLayout = getCachedView(R.id.content_layout) as ConstraintLayout

            // Missing height extras become 0f and dismissible defaults to true. When
            // backgroundColor is absent, null is passed instead of 0, so a colour of 0 that was
            // really supplied stays distinct.
            MyPopup.create(
                this,
                handle,
                supportFragmentManager,
                content_layout,
                intent.getFloatExtra("minHeightMul", 0f),
                intent.getFloatExtra("heightMul", 0f),
                intent.getFloatExtra("maxHeightMul", 0f),
                if (intent.hasExtra("backgroundColor"))
                    intent.getIntExtra("backgroundColor", 0)
                else null,
                intent.getBooleanExtra("dismissible", true)
            )
            val content_view: ConstraintLayout = getCachedView(R.id.content_layout) as ConstraintLayout
            listenKeyboard(content_view)
        } ?: finish()
    }

    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * A hit returns the stored view. A miss calls findViewById and stores only non-null results,
     * so an id that is not found is looked up again on every call.
     */
    override fun getCachedView(id: Int): View? {
        val view = if (viewCache.containsKey(id)) viewCache[id] else {
            val cached = findViewById<View>(id)
            if (cached != null) viewCache[id] = cached
            cached
        }
        return view
    }

    companion object
}
