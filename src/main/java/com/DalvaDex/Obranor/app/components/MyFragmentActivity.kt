package com.DalvaDex.Obranor.app.components

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import app.ui.BaseActivity
import com.DalvaDex.Obranor.R

open class MyFragmentActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)

        val transaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()

        // Show the pending fragment, or close when there is none
        appComponent.pendingFragment?.let { handle ->
            transaction.add(R.id.main_content, handle).commit()
            // The handle is cleared once it is added, so the same pending fragment is consumed at
            // most once.
            appComponent.pendingFragment = null
        } ?: finish()
        val content_view: ConstraintLayout = getCachedView(R.id.main_content) as ConstraintLayout
        listenKeyboard(content_view)
    }

    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Each view is looked up once per id. A null result is not cached, so a later call retries
     * findViewById.
     */
    override fun getCachedView(id: Int): View? {
        val view = if (viewCache.containsKey(id)) viewCache[id] else {
            val cached = findViewById<View>(id)
            if (cached != null) viewCache[id] = cached
            cached
        }
        return view
    }
}
