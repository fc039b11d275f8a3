/*
 * Adds and removes a tagged progress overlay, hides the keyboard, loads images with Picasso and
 * reads screen width. addProgressView climbs parents until it reaches a ViewGroup that is neither
 * a RecyclerView nor a SwipeRefreshLayout, and attaches a MyProgressView tagged with a fixed
 * string. removeProgressView climbs the same way, looking for that tag, so the tag value links the
 * two. The removing call must start at or below the container that received the overlay.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.ApiClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.DalvaDex.Obranor.app.components.widgets.MyProgressView
import com.squareup.picasso.Callback

fun View.addProgressView() {
    if (this is ViewGroup &&
            this !is RecyclerView &&
            this !is SwipeRefreshLayout) {
        val progressView = MyProgressView(context)
        // This tag must match the one removeProgressView searches for.
        progressView.tag = "MyProgressView"
        // A 4 dp elevation, converted to px, draws the overlay above siblings with lower
        // elevation.
        ViewCompat.setElevation(progressView, dpToPx(4, context).toFloat())
        this.addView(progressView)
    } else {
        (parent as? View)?.addProgressView()
    }
}

@JvmName("addProgressViewOf") fun addProgressView(view: View) = view.addProgressView()
fun View.removeProgressView() {
    if (this is ViewGroup &&
            this !is RecyclerView &&
            this !is SwipeRefreshLayout) {
        // Searches this group and its descendants; if no overlay is found, the search moves to the
        // parent, so a call on a child can reach an overlay added on an ancestor.
        val progressView = this.findViewWithTag<MyProgressView>("MyProgressView")
        if (progressView != null) {
            removeView(progressView)
        } else {
            (parent as? View)?.removeProgressView()
        }
    } else {
        (parent as? View)?.removeProgressView()
    }
}

@JvmName("removeProgressViewOf") fun removeProgressView(view: View) = view.removeProgressView()
fun Activity.hideKeyboardFromActivity() {
    (currentFocus ?: View(this)).hideKeyboard()
}

@JvmName("hideKeyboardFromActivityOf") fun hideKeyboardFromActivity(activity: Activity) = activity.hideKeyboardFromActivity()
fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(this.windowToken, 0)
}

@JvmName("hideKeyboardOf") fun hideKeyboard(view: View) = view.hideKeyboard()
fun ImageView.loadImage(url: String?, progressView: ProgressBar, placeholderRes: Int,
                        centerInside: Boolean = true, centerCrop: Boolean = false) {
    // A null or empty url returns before loading, so no placeholder is set and the progress bar
    // stays visible.
    if (url.isNullOrEmpty()) return
    ApiClient.getImageCache(context.applicationContext)
            .load(url)
            .placeholder(placeholderRes)
            .apply { if (centerInside) centerInside().fit() }
            .apply { if (centerCrop) centerCrop().fit() }
            .into(this, object : Callback {
                // The progress bar is hidden after success and after an error alike.
                override fun onSuccess() { progressView.visibility = View.GONE }
                override fun onError(e: Exception?) { progressView.visibility = View.GONE }
            })
}

/**
 * The receiver view is not used; the width in pixels comes from the activity's default display
 * metrics.
 */
fun View.getScreenWidth(activity: Activity): Int {
    val displayMetrics = DisplayMetrics()
    activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.widthPixels
}
@JvmName("getScreenWidthOf") fun getScreenWidth(view: View, activity: Activity) = view.getScreenWidth(activity)
