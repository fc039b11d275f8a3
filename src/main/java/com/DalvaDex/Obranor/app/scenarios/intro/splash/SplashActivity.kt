/*
 * Splash screen that holds navigation until three presenter flags are true: app init loaded,
 * cities loaded, and the animation finished. proceedAfterSplash checks these flags and returns
 * early until all three are set. It then shows an update dialog if checkForUpdate marked one as
 * pending. Otherwise it routes to city selection or to the main screen, depending on whether the
 * saved city id still matches a cached city. The presenter holds all shared state, and the error
 * dialogs restart loading through it.
 */
package com.DalvaDex.Obranor.app.scenarios.intro.splash

import android.animation.Animator
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.DalvaDex.Obranor.R
import app.common.AppStore
import app.common.UserPreferences
import app.common.NbAlertDialog
import com.DalvaDex.Obranor.app.scenarios.intro.citySelection.CitySelectionActivity
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import app.splash.SplashPresenter
import app.ui.BaseActivity
import com.DalvaDex.Obranor.models.JIcon
import com.DalvaDex.Obranor.models.JUpdate
import com.airbnb.lottie.LottieAnimationView
import java.lang.ref.WeakReference

class SplashActivity : BaseActivity() {
    /**
     * The presenter gets only a weak reference to this activity, so it does not keep a destroyed
     * activity reachable.
     */
    private val presenter = SplashPresenter(WeakReference(this))
    
    fun getPresenter(): SplashPresenter {
        return presenter
    }
    
    private var currentDialog: NbAlertDialog? = null
    private var deepLinkUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The deep link is kept until openMainScreen forwards it to MainActivity.
        if (intent?.data != null)
            deepLinkUri = intent?.data

        // Loading starts here, but navigation still waits in proceedAfterSplash for the
        // presenter's isAppInitialized and isCitiesLoaded flags.
        presenter.loadAppInit()

        val splashAnimationView = getCachedView(R.id.splashAnimation) as LottieAnimationView

        splashAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // The flag has to be set before the call, or the guard in proceedAfterSplash would
                // return at once.
                presenter.isPendingNavigation = true
                proceedAfterSplash()
            }

            override fun onAnimationStart(animation: Animator) {/* unused */
            }

            override fun onAnimationCancel(animation: Animator) {/* unused */
            }

            override fun onAnimationRepeat(animation: Animator) {/* unused */
            }
        })
    }

    fun loadCities() {
        presenter.loadCities()
    }

    /**
     * isUpdatePending marks a pending update and isUpdateForced picks forced over optional. With
     * current 40, force 42 and update 45, the update is forced. With force 38 and update 41, it is
     * optional. If current is at least both, the flags stay as they were.
     */
    fun checkForUpdate(update: JUpdate, forceUpdate: JUpdate) {
        // This is the installed integer version code, compared directly with JUpdate.version in
        // both checks below.
        val currentVersionCode = packageManager.getPackageInfo(packageName, 0).versionCode

        if (currentVersionCode < forceUpdate.version) {
            presenter.isUpdatePending = true
            presenter.isUpdateForced = true
        } else if (currentVersionCode < update.version) {
            presenter.isUpdatePending = true
            presenter.isUpdateForced = false
        }
    }

    /**
     * The dialog is not cancelable, so only the retry button closes it.
     */
    fun showInternetErrorDialog() {
        NbAlertDialog.NbAlertDialogBuilder(this)
            .setCancelable(false)
            .setIcon(
                JIcon(
                    getString(R.string.ic_close),
                    ContextCompat.getColor(applicationContext, R.color.red600)
                )
            )
            .setTitle(getString(R.string.internet_error_title))
            .setMessage(getString(R.string.internet_error_message))
            .setPositiveButton(getString(R.string.action_retry)) { dialogInterface, _ ->
                getPresenter().loadAppInit()
                // Retry restarts the whole init load, not just the request that failed.
                dialogInterface.dismiss()
            }
            .build()
            ?.show()
    }

    /**
     * Same dialog as the internet error except for its title and message.
     */
    fun showServerErrorDialog() {
        NbAlertDialog.NbAlertDialogBuilder(this)
            .setCancelable(false)
            .setIcon(
                JIcon(
                    getString(R.string.ic_close),
                    ContextCompat.getColor(applicationContext, R.color.red600)
                )
            )
            .setTitle(getString(R.string.request_error_title))
            .setMessage(getString(R.string.request_error_message))
            .setPositiveButton(getString(R.string.action_retry)) { dialogInterface, _ ->
                getPresenter().loadAppInit()
                dialogInterface.dismiss()
            }
            .build()
            ?.show()
    }

    internal fun proceedAfterSplash() {
        // If the animation ends before init loads, isPendingNavigation is true but
        // isAppInitialized is false, so this returns; a later call with all three flags set
        // passes.
        if (!presenter.isAppInitialized || !presenter.isCitiesLoaded || !presenter.isPendingNavigation)
            return

        // A null id means no city was ever saved, so the user goes straight to city selection.
        val cityId = UserPreferences(this).getSelectedCityId()

        if (!presenter.isUpdatePending) {
            if (cityId == null)
                openCitySelection()
            else {
                // firstOrNull gives null if the stored id is not in the cached cities list, so the
                // user must pick a city again.
                val city = AppStore.fromContext(this).cities.firstOrNull { it.cityId == cityId}
                if (city == null)
                    openCitySelection()
                else {
                    // The matched city is written to both the in-memory store and the preferences
                    // before leaving.
                    AppStore.fromContext(this).selectedCity = city
                    UserPreferences(this).setSelectedCity(city)
                    openMainScreen()
                }
            }
        } else if (presenter.appInit != null) {
            if (presenter.isUpdateForced)
                // The JUpdate passed matches the choice made in checkForUpdate: forceUpdate for
                // forced, update for optional.
                showUpdateDialog(presenter.appInit!!.forceUpdate, true)
            else
                showUpdateDialog(presenter.appInit!!.update, false)
        }
    }

    /*open city selection activity*/
    private fun openCitySelection() {
        present(CitySelectionActivity::class.java, true)
    }

    /*open main activity*/
    private fun openMainScreen() {
        // The URI is passed as a string extra under the exact key "deepLinkKeY", which the
        // receiver must use as written.
        if (deepLinkUri != null) {
            present(
                MainActivity::class.java, true, extras = mapOf(
                    "deepLinkKeY" to deepLinkUri.toString()
                )
            )
        } else {
            present(MainActivity::class.java, true)
        }
    }

    /*show update dialog*/
    private fun showUpdateDialog(update: JUpdate, forceUpdate: Boolean) {
        // Only this update dialog is tracked, so onDestroy can dismiss it; the error dialogs are
        // not stored.
        currentDialog = NbAlertDialog.NbAlertDialogBuilder(this)
            .setIcon(
                JIcon(
                    getString(R.string.ic_download),
                    ContextCompat.getColor(applicationContext, R.color.blue600)
                )
            )
            .setTitle(update.title)
            .setMessage(update.description)
            .setPositiveButton(getString(R.string.alert_dialog_update_positive_button), UpdateClickListener(update, this))
            .setCancelable(false)
            .apply {
                // A forced update gets no negative button and is not cancelable, so the update
                // button is the only way out.
                if (!forceUpdate)
                    setNegativeButton(getString(R.string.alert_dialog_negative_secondary)) { dialogInterface, _ ->
                        getPresenter().isUpdatePending = false
                        proceedAfterSplash()
                        dialogInterface.dismiss()
                    }
            }
            .build()?.also { it.show() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the update dialog from outliving the activity that built it.
        currentDialog?.dismiss()
    }

    companion object

}
