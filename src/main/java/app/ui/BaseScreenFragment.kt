/*
 * Base fragment that screens extend to share lifecycle chores: it shows or hides the activity's
 * no-connection view, reports screen names to the hosting BaseActivity, and opens new screens
 * either inside MainActivity or in a separate activity through AppStore.pendingFragment. Between
 * onStart and onStop it is registered on the default EventBus, and keyboard open and close events
 * shift the view with id footer by a bottom margin. Work started with schedulePeriodicTask runs on
 * java.util.Timer threads and is posted back to the UI thread. Every such timer is cancelled in
 * onDestroyView. Progress and alert dialogs are held in fields so onPause can dismiss them.
 */
package app.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.common.AppStore
import app.common.AppUtils
import app.common.EventType
import app.common.LoadingDialog
import app.common.MessageEvent
import app.common.NbAlertDialog
import app.deal2.DealPageFragment
import app.deals2.DealsFragment
import app.merchant.MerchantFragment
import app.util.hideKeyboard
import com.DalvaDex.Obranor.MyApplication
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.MyFragmentActivity
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import popup.MyPopup

@SuppressLint("Registered", "ValidFragment")
open class BaseScreenFragment : Fragment() {
    /**
     * Created by schedulePeriodicTask on first use, so it stays uninitialized for screens that
     * never schedule work; onDestroyView checks for that before touching it.
     */
    lateinit var timers: ArrayList<Timer?>
    /**
     * Set when updateConnectionState finds no network; onResume reads it to show the no-connection
     * view again after onPause has hidden it.
     */
    var connectionDialogPending: Boolean = false
    /**
     * Subclasses can set this to false before onViewCreated to skip the network check there.
     */
    var autoCheckConnection: Boolean = true
    var alertDialog: NbAlertDialog? = null
    /**
     * Guards onMessageEvent against repeated open or close events, so the margin only changes on a
     * real transition.
     */
    var keyboardOpen = false
    var progressDialog: LoadingDialog? = null

    fun openScreen(title: String?) {
        val screenNames = resources.getStringArray(R.array.screen_keys)
        val screenValues = resources.getStringArray(R.array.screen_values)
        val map: MutableMap<String, String> = LinkedHashMap()
        // Pairs keys with values by index and stops at the shorter array; keys are stored
        // lowercased.
        for (i in 0 until Math.min(screenNames.size, screenValues.size)) {
            val key = screenNames[i].lowercase(Locale.getDefault())
            map[key] = screenValues[i]
        }
        var screenName: String? = null
        // The title must equal a key exactly; when no value is found, the title itself is passed
        // to trackScreen.
        for (i in screenNames.indices) {
            if (screenNames[i] == title) {
                screenName = map[screenNames[i]]
                break
            }
        }
        (getActivity() as BaseActivity?)!!.trackScreen(screenName ?: title, requireContext())
    }

    fun updateConnectionState() {
        if (activity is BaseActivity) {
            val activity = activity as BaseActivity?
            if (!AppUtils.isNetworkAvailable(requireContext())) {
                activity!!.showNoConnectionView(this)
                connectionDialogPending = true
            } else {
                activity!!.hideNoConnectionView()
                connectionDialogPending = false
            }
        }
    }

    val appComponent: AppStore get() {
        return (getActivity()!!.getApplication() as MyApplication).getAppStore()
    }

    val screenController: MyPopup? get() {
        val activity = getActivity() as? BaseActivity
        return activity?.findFragmentEntry(this)
    }

    /** Drops the views a screen keeps found; screens that keep some override it. */
    open fun clearViewCache() {}

    fun dismissProgressDialog() {
        if (getActivity() != null) progressDialog?.dismiss()
    }

    @Suppress("DEPRECATION")
    fun isViewReady(): Boolean {
        // True only while the fragment is added, not being removed or detached, and has both an
        // activity and a created view.
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null
    }

    fun isNightMode(): Boolean {
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
    }

    fun goBack(internal: Boolean = false) {
        view?.hideKeyboard()
        activity?.let { if (it is MainActivity) it.handleBack(internal) else it.onBackPressed() }
    }

    fun pushFragment(
        fragment: BaseScreenFragment,
        mainFrame: Boolean = false,
        fragmentActivityClass: Class<MyFragmentActivity> = MyFragmentActivity::class.java
    ) {
        // The lowercased simple class name is tracked as the screen name, so DealsFragment would
        // give dealsfragment; deal page, deals and merchant fragments are not tracked here.
        val name = fragment::class.java.simpleName.lowercase(Locale.getDefault())
        if (fragment !is DealPageFragment && fragment !is DealsFragment && fragment !is MerchantFragment)
            openScreen(name)
        // Inside MainActivity the fragment is pushed in place unless mainFrame is true; otherwise
        // it is parked in AppStore.pendingFragment and an activity of fragmentActivityClass is
        // presented.
        if (activity is MainActivity && !mainFrame) {
            (activity as MainActivity).pushFragment(fragment)
        } else {
            appComponent.pendingFragment = fragment
            val baseActivity = activity as BaseActivity
            baseActivity.present(fragmentActivityClass.newInstance().javaClass)
        }
    }

    /**
     * Call this to cancel timers from within the destroy method of each fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (::timers.isInitialized) {
            // Each timer is cancelled and purged, then the list is emptied, so a later
            // schedulePeriodicTask call starts a fresh set.
            for (i in 0..<timers.size) {
                timers[i]?.cancel()
                timers[i]?.purge()
                timers[i] = null
            }
            timers.clear()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: MessageEvent) {
        when (event.type) {
            EventType.KEYBOARD_OPENED -> {
                if (keyboardOpen) return
                keyboardOpen = true
                // The event carries the keyboard height as an Int in input, and the footer is
                // lifted by that amount.
                val margin = event.input as Int
                setKeyboardMargin(margin)
            }

            EventType.KEYBOARD_CLOSED -> {
                if (!keyboardOpen) return
                keyboardOpen = false
                setKeyboardMargin(0)
            }

            else -> {}
        }
    }

    /**
     * Hides the no-connection view and dismisses both dialogs before the fragment leaves the
     * foreground; the alert dialog reference is also dropped.
     */
    override fun onPause() {
        (activity as BaseActivity).hideNoConnectionView()
        if (progressDialog != null) progressDialog?.dismiss()
        alertDialog?.dismiss()
        alertDialog = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (connectionDialogPending)
            (activity as BaseActivity).showNoConnectionView(this)
        else
            (activity as BaseActivity).hideNoConnectionView()
    }

    override fun onStart() {
        super.onStart()
        // Because registration is tied to onStart and onStop, onMessageEvent only receives events
        // while the fragment is started.
        EventBus.getDefault()
            .register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault()
            .unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (autoCheckConnection) updateConnectionState()
        if (activity is BaseActivity) {
            (activity as BaseActivity).hideErrorView()
        }
    }

    /**
     * Runs [codes] on the UI thread every [delay] milliseconds, starting after [delay].
     * The timer is kept in [timers] so it is cancelled in onDestroyView.
     * The returned function cancels, purges and releases the timer when
     * called with true; with false the task keeps running.
     */
    fun schedulePeriodicTask(codes: () -> Unit, delay: Long): (Boolean) -> Unit {
        // The returned closure clears only its own captured reference, so the timer stays in
        // timers and onDestroyView cancels it again, which has no further effect on a
        // java.util.Timer.
        if (!::timers.isInitialized) timers = ArrayList()
        var timer: Timer? = Timer()
        timer!!.scheduleAtFixedRate(TimerCallbackTask(codes), delay, delay)
        timers.add(timer)
        return { shouldDelete ->
            if (shouldDelete) {
                timer?.cancel()
                timer?.purge()
                timer = null
            }
        }
    }

    fun setKeyboardMargin(margin: Int) {
        var target = view?.findViewById<View?>(R.id.footer)
        if (target != null) {
            var layoutParams = target.layoutParams
            // Only ConstraintLayout, LinearLayout and RelativeLayout params are handled. A footer
            // under any other parent, or a screen without R.id.footer, is left unchanged.
            // Assigning layoutParams back makes the view lay out again with the new margin.
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.bottomMargin = margin
                target.layoutParams = layoutParams
            } else if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.bottomMargin = margin
                target.layoutParams = layoutParams
            } else if (layoutParams is RelativeLayout.LayoutParams) {
                layoutParams.bottomMargin = margin
                target.layoutParams = layoutParams
            }
        }
    }

    fun showProgressHUD(cancelable: Boolean = false) {
        if (getActivity() != null) {
            // Show the progress HUD
            progressDialog?.dismiss()
            // Any earlier dialog is dismissed first, so only one loading dialog is shown at a
            // time.
            progressDialog = LoadingDialog.LoadingDialogBuilder(requireContext())
                .setCancelable(cancelable)
                .build()
            progressDialog?.show()
        }
    }

    inner class TimerCallbackTask(val callback: () -> Unit) : TimerTask() {
        override fun run() {
            // run() executes on the Timer's background thread. Once the fragment is detached,
            // getActivity() is null and the callback is skipped for that tick.
            getActivity()?.runOnUiThread { callback() }
        }
    }
}
