/*
 * An open base activity for shared screen behaviour: it shows and hides error, no-connection and
 * empty placeholder views, finding views through a per-activity cache, and it starts other
 * activities with chosen transitions and reports screen views to analytics. It tracks whether the
 * soft keyboard is open by comparing a view's first laid-out height with the visible window frame,
 * and posts open and close events. Back presses dismiss the last popup held in fragments before
 * falling back to normal behaviour. The activity is registered with the default EventBus only
 * between onStart and onStop, and it sets its theme before super.onCreate.
 */
package app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.common.AppStore
import app.common.EventPoster
import app.common.GoogleSignInUtils
import app.common.MessageEvent
import app.common.NbAlertDialog
import app.common.StatusBarHeight
import app.util.hideKeyboardFromActivity
import analytics.EventTracker
import com.DalvaDex.Obranor.MyApplication
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.myPopup.MyPopupActivity
import com.DalvaDex.Obranor.app.components.widgets.MyBoldTextView
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import popup.MyPopup

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {
    /**
     * Written by the global-layout listener that listenKeyboard installs; it stays false if
     * listenKeyboard is never called.
     */
    open var keyboardVisible: Boolean = false
    val isKeyboardVisible: Boolean
        get() = keyboardVisible
    /**
     * Maps a view id to its found view; only non-null lookups are stored, so a missing id is
     * searched again on every call, and nothing in this class removes entries.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Stack of open popups; onBackPressed treats the last element as the topmost.
     */
    val fragments = arrayListOf<MyPopup>()

    val appComponent: AppStore
        get() = (application as MyApplication).appStore

    @UiThread
    fun displayErrorView(
        noMargin: Boolean = false,
        message: String? = getString(R.string.errorViewTitle),
        @StringRes buttonTextRes: Int? = R.string.retry,
        action: (() -> Unit)? = null
    ) {
        // Screens whose layout has no errorView get no error UI, and the call silently does
        // nothing.
        if (getCachedView(R.id.errorView) == null)
            return
        val params = getCachedView(R.id.errorView)!!.layoutParams as ConstraintLayout.LayoutParams
        if (noMargin)
            // Without noMargin, the top margin is keyline_3 plus the status bar height, so the
            // view sits below the status bar.
            params.setMargins(0, 0, 0, 0)
        else
            params.setMargins(
                0, resources.getDimension(R.dimen.keyline_3).toInt() + StatusBarHeight().heightFor(applicationContext), 0, 0
            )
        getCachedView(R.id.errorView)?.layoutParams = params
        // A null or empty message falls back to the default title string.
        if (message.isNullOrEmpty())
            (getCachedView(R.id.tvErrorViewTitle) as MyBoldTextView).text = getString(R.string.errorViewTitle)
        else
            (getCachedView(R.id.tvErrorViewTitle) as MyBoldTextView).text = message
        // With a null buttonTextRes, the button's text, listener and visibility are left as they
        // were.
        buttonTextRes?.let {
            (getCachedView(R.id.bttErrorViewAction) as MyButton).text = getString(it)
            getCachedView(R.id.bttErrorViewAction)!!.setOnClickListener {
                // With no action, the click does nothing and the error view stays visible;
                // otherwise the view is hidden before the action runs.
                action?.let {
                    hideErrorView()
                    action.invoke()
                }
            }
            getCachedView(R.id.bttErrorViewAction)!!.visibility = View.VISIBLE
        }
        getCachedView(R.id.errorView)!!.visibility = View.VISIBLE
    }

    /**
     * displayErrorView under the name the screens call it by.
     */
    fun showErrorView(
        noMargin: Boolean = false,
        message: String? = getString(R.string.errorViewTitle),
        @StringRes buttonTextRes: Int? = R.string.retry,
        onRetry: (() -> Unit)? = null
    ) = displayErrorView(noMargin, message, buttonTextRes, onRetry)

    /**
     * A dialog with the server's message and a retry button that runs onRetry.
     */
    fun showMessageDialog(isNetworkError: Boolean, title: String?, onRetry: () -> Unit) {
        // The message is the internet-error text when isNetworkError is true and the generic error
        // title otherwise; a null title also falls back to that generic title.
        NbAlertDialog.NbAlertDialogBuilder(this)
            .setTitle(title ?: getString(R.string.errorViewTitle))
            .setMessage(getString(if (isNetworkError) R.string.internet_error_message else R.string.errorViewTitle))
            .setPositiveButton(getString(R.string.retry)) { dialog, _ ->
                dialog.dismiss()
                // The dialog is dismissed first, so a retry that fails again can show a new
                // dialog.
                onRetry()
            }
            .setCancelable(true)
            .build()
            .show()
    }

    fun hideErrorView() {
        if (getCachedView(R.id.errorView) != null)
            getCachedView(R.id.errorView)!!.visibility = View.GONE
    }

    fun showNoConnectionView(fragment: Fragment?) {
        if (getCachedView(R.id.noConnectionView) == null)
            return
        // Opens the system wireless settings screen.
        getCachedView(R.id.vwConnectionSettingContainer)!!.setOnClickListener {
            startActivity(Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS))
        }
        getCachedView(R.id.bttNoConnectionViewAction)!!.setOnClickListener {
            // Detaches and removes the given fragment through its own manager; with a null
            // fragment or manager the click does nothing.
            fragment?.fragmentManager?.beginTransaction()?.detach(fragment)?.remove(fragment)?.commit()
        }
        getCachedView(R.id.noConnectionView)!!.visibility = View.VISIBLE
    }

    fun hideNoConnectionView() {
        if (getCachedView(R.id.noConnectionView) != null)
            getCachedView(R.id.noConnectionView)!!.visibility = View.GONE
    }

    fun present(
        activityClass: Class<out Activity>,
        finish: Boolean = false,
        clearTop: Boolean = false,
        extras: Map<String, String>? = null,
        fadeAnimation: Boolean = true
    ) {
        val intent = Intent(this, activityClass)
        // Each entry is added as a String extra.
        extras?.let {
            extras.forEach { (key, value) ->
                intent.putExtra(key, value)
            }
        }
        if (clearTop)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        if (fadeAnimation)
            // The transition must be overridden right after startActivity to apply to this launch.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        else
            overridePendingTransition(R.anim.move_in_right, R.anim.move_out)
        if (finish)
            // Finishing comes after the start, so the new activity is already on its way.
            finish()
    }


    fun trackScreen(screenName: String?, context: Context) {
        // The application tracker may be null, and then only EventTracker records the screen.
        val tracker = (application as MyApplication).tracker
        tracker?.setScreenName(screenName)
        tracker?.send(HitBuilders.ScreenViewBuilder().build())
        EventTracker(context).trackScreen(screenName)
    }

    /**
     * this function must be used when need detecting
     * keyboard visibility in an activity
     */
    open fun listenKeyboard(viewGroup: View) {
        var originalViewGroupHeight = 0
        // The original height is read after the first layout pass; until then it is 0, so
        // keypadHeight is negative or zero and every callback reports closed.
        viewGroup.post {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            originalViewGroupHeight = viewGroup.height
        }
        viewGroup.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            viewGroup.getWindowVisibleDisplayFrame(r)
            val originalHeight = originalViewGroupHeight
            val rootViewVisibleHeight = r.bottom
            // Example: an original height of 2000 with a visible bottom of 1200 gives 800, which
            // is above 300 (15% of 2000), so the keyboard counts as open and 800 is posted; a
            // bottom of 1900 gives 100 and counts as closed.
            val keypadHeight = originalHeight - rootViewVisibleHeight
            if (keypadHeight > originalHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is opened
                keyboardVisible = true
                // Fires on every layout pass while the keyboard is open, not only on the change.
                EventPoster.sendKeyboardOpened(keypadHeight)
            } else {
                // keyboard is closed
                keyboardVisible = false
                EventPoster.sendKeyboardClosed()
            }
        }
    }


    /**
     * by default keyboard close when activity back pressed
     */
    override fun onBackPressed() {
        hideKeyboardFromActivity(this)
        // When a popup is open, back never reaches super, even when the top popup is not
        // dismissible and therefore stays.
        if (fragments.isNotEmpty())
            fragments.last().let {
                if (it.dismissible)
                    it.dismiss()
            }
        else
            super.onBackPressed()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 100 is handled here, and its result is passed to the Google
            // sign-in task handler.
            100 -> {
                // Obtain the task and handle the result
                GoogleSignIn.getSignedInAccountFromIntent(data).let { task ->
                    GoogleSignInUtils.handleSignInResult(task)
                }
            }
        }
    }

    open fun backPressed(v: View) {
        onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Popup activities keep their own theme; all others get the drawer theme matching the
        // night-mode setting, set before super.onCreate so it applies when views are created.
        if (this !is MyPopupActivity) {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
                setTheme(R.style.MaterialDrawerTheme_DayNight)
            else
                setTheme(R.style.MaterialDrawerTheme)
        }
        super.onCreate(savedInstanceState)
    }


    override fun onStart() {
        super.onStart()
        // Pairs with the unregister in onStop, so events only reach activities that are started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    fun onRetry(empty: View) {
        empty.visibility = View.GONE
    }

    /**
     * Sticky delivery means the last posted MessageEvent arrives again on each register in
     * onStart; subclasses override this method to react.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    open fun onMessageEvent(message: MessageEvent) {
    }

    /**
     * Linear search by equality on each entry's fragment; it returns the first match or null.
     */
    fun findFragmentEntry(ofFragment: BaseScreenFragment): MyPopup? {
        fragments.forEach { fragment ->
            if (fragment.fragment == ofFragment)
                return fragment
        }
        return null
    }

    fun populateEmptyView(
        @StringRes
        titleRes: Int? = R.string.any,
        @DrawableRes
        iconRes: Int? = null,
        message: CharSequence? = getString(R.string.emptyViewMessage),
        @StringRes
        buttonTextRes: Int? = R.string.retry,
        empty: View,
        action: (() -> Unit)? = null
    ) {
        val mTitleTv = empty.findViewById<MyBoldTextView>(R.id.emptyViewTitle)
        val mIconIv = empty.findViewById<ImageView>(R.id.ivEmptyView)
        val mMessageTv = empty.findViewById<MyTextView>(R.id.emptyViewMessage)
        val mActionBt = empty.findViewById<MyButton>(R.id.bttEmptyViewAction)
        // The title, message and button are shown only when their arguments are non-null; a null
        // leaves that view as it is in the layout.
        titleRes?.let {
            mTitleTv.text = getString(it)
            mTitleTv.visibility = View.VISIBLE
        }
        // With no iconRes, the default nothing-found drawable is used.
        mIconIv.setImageResource(iconRes ?: R.drawable.ic_nothing_found)
        message?.let {
            mMessageTv.text = it
            mMessageTv.visibility = View.VISIBLE
        }
        buttonTextRes?.let {
            mActionBt.text = getString(it)
            mActionBt.setOnClickListener {
                // Without an action, the button simply hides the empty view through onRetry.
                if (action != null)
                    action.invoke()
                else
                    onRetry(empty)
            }
            mActionBt.visibility = View.VISIBLE
        }
    }

    /**
     * Callers use this instead of findViewById so repeated lookups of the same id skip the
     * view-tree search.
     */
    open fun getCachedView(@IdRes resId: Int): View? {
        var itemView = viewCache[resId]
        if (itemView == null) {
            itemView = findViewById(resId)
            if (itemView != null) {
                viewCache[resId] = itemView
            }
        }
        return itemView
    }

    companion object
}
