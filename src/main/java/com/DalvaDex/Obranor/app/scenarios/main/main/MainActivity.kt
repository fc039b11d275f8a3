package com.DalvaDex.Obranor.app.scenarios.main.main

import app.account.AccountFragment
import app.account.ProfileFragment
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.auth.LoginTabsFragment
import app.categories.CategoriesFragment
import com.DalvaDex.Obranor.MyApplication
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.basket.BasketFragment
import com.DalvaDex.Obranor.models.JCat
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal
import com.DalvaDex.Obranor.models.JIcon
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.webengage.sdk.android.WebEngage
import app.common.AppStore
import app.common.EventPoster
import app.common.EventType
import app.common.MessageEvent
import app.common.NbAlertDialog
import app.common.UserPreferences
import app.deal2.DealPageFragment
import app.dealmap.DealMapFragment
import app.deals2.DealsFragment
import app.home.HomeFragment
import app.location.LocationFetcher
import app.merchant.MerchantFragment
import app.deals3.DealsFragment as NearbyFragment
import org.greenrobot.eventbus.EventBus
import app.paymentsuccess.GuestPaymentSuccessFragment
import app.paymentsuccess.SuccessPaymentFragment
import app.register.RegisterFragment
import app.transactions.TagFragment
import app.transition.FragmentStackController
import app.transition.TransitionOptions
import app.ui.BaseActivity
import app.welvanix.WelvaNixFragment
import app.util.formatInt
import app.util.hideKeyboardFromActivity
import java.lang.ref.WeakReference

class MainActivity : BaseActivity(), FragmentStackController.Listener {

  /**
   * Views found by getCachedView, keyed by view id; only lookups that returned a view are stored.
   */
  private val viewCache: MutableMap<Int, View> = mutableMapOf()
  /**
   * The fetcher gets a WeakReference, so it does not keep this activity alive on its own.
   */
  private val loader = LocationFetcher(WeakReference(this))

  /**
   * Holds only the location dialog from showLocationDialog, so that onPause can dismiss it; the
   * buy-failure dialogs are local values and are not kept here.
   */
  private var dialog: NbAlertDialog? = null

  lateinit var navigation: BottomNavigationView

  /**
   * Controller tab indices in the order they were last visited, each at most once, with the
   * current tab last; handleBack walks it backwards, and it starts as [4] from onCreate.
   */
  val tabHistory: ArrayList<Int> = ArrayList()
  private lateinit var fragmentController: FragmentStackController
  private lateinit var tvBadge: TextView

  /**
   * Handed to LocationFetcher as the action that asks for location permission; the answer comes
   * back in onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST_CODE.
   */
  private val locationPermissionRequest: () -> Unit = {
    ActivityCompat.requestPermissions(
      this@MainActivity,
      arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
      ), LOCATION_PERMISSION_REQUEST_CODE
    )
  }

  /**
   * Registered as a property initializer because registerForActivityResult must be called before
   * the activity is started; the user's answer sets the WebEngage push opt-in.
   */
  private val pushOptInLauncher: ActivityResultLauncher<String> =
    registerForActivityResult(
      ActivityResultContracts.RequestPermission()
    ) { isGranted ->
      WebEngage.get().user().setDevicePushOptIn(isGranted)
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs before super.onCreate, using only the loader and the permission lambda, both of which
    // already exist at construction.
    loader.requestLocation(locationPermissionRequest)
    // Seeds the history with the home tab, the same index the controller is initialised to two
    // steps below.
    tabHistory.add(4)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    navigation = findViewById(R.id.navigation)
    navigation.setOnNavigationItemSelectedListener(navItemSelectedListener)

    fragmentController = FragmentStackController(
      supportFragmentManager,
      containerId = R.id.activity_main_container_id
    )
    fragmentController.setListener(this)
    // Starts on tab 4 (home); if savedInstanceState is non-null, it is passed through so the
    // controller can use what saveState wrote.
    fragmentController.init(4, savedInstanceState)
    val bottomNavigationMenuView =
      navigation.getChildAt(0) as BottomNavigationMenuView
    // The menu view's third child is the basket item; the badge is inflated without attaching,
    // then added to that item view by hand.
    val basketItemView = bottomNavigationMenuView.getChildAt(2) as BottomNavigationItemView
    val badge = LayoutInflater.from(this)
      .inflate(R.layout.basket_badge, bottomNavigationMenuView, false)
    // tvBadge is only set here, so BASKET_UPDATED events and resetBasket rely on onCreate having
    // run.
    tvBadge = badge.findViewById<MyTextView>(R.id.textView)
    basketItemView.addView(badge)
    val app = application as MyApplication
    app.initialize()

    loader.loadCategories()
    loader.loadSorting()

    if (intent?.data != null) {
      // The link is read and then removed from the launching intent, so a later pass over this
      // same intent object skips this branch. Uri equality compares the whole string, so only
      // these exact links match and any other link is ignored.
      val deepLinks = intent?.data
      intent?.data = null
      when (deepLinks) {
        Uri.parse("obranor://charge-success") -> {
          Toast.makeText(this, getString(R.string.charge_success), Toast.LENGTH_SHORT).show()
          selectBottomTab(0)
        }
        Uri.parse("obranor://charge-failure") -> {
          selectBottomTab(0)
        }
        Uri.parse("obranor://buy-failure") -> {
          val dialog =
            NbAlertDialog
              .NbAlertDialogBuilder(this)
              .setCancelable(true)
              .setIcon(
                JIcon(
                  getString(R.string.ic_close),
                  ContextCompat.getColor(applicationContext, R.color.color_dark_red)
                )
              )
              .setTitle(getString(R.string.request_error_title))
              .setMessage(getString(R.string.buy_failed))
              .setPositiveButton(
                getString(R.string.action_ok),
                BuyFailedDialogListener
              )
              .build()
          dialog!!.show()
          selectBasketTab()
        }
        Uri.parse("obranor://buy-success") -> {
          resetBasket()
        }
      }
    } else if (intent != null && intent.hasExtra("deepLinkKeY")) {
      // getString returns null when the extra is not a string, and toString then gives the text
      // "null", which matches no prefix in handleDeepLink, so nothing happens.
      val deepLink: String = intent?.extras?.getString("deepLinkKeY").toString()
      // The link is handled one second later on the main thread, after onCreate has returned; the
      // runnable keeps a reference to the activity until then.
      Handler(Looper.getMainLooper()).postDelayed({
        handleDeepLinkOnCreate(deepLink, this@MainActivity)
      }, 1000)
    }
    val mainContent = getCachedView(R.id.main_content) as ConstraintLayout
    listenKeyboard(mainContent)

    val store = AppStore.fromContext(this)
    // On the very first launch the home tab is selected and checked, and the flag is cleared so
    // this runs only once.
    if (store.isFirstRun) {
      selectBottomTab(4)
      store.isFirstRun = false
      navigation.menu.getItem(4).isChecked = true
    }
    // If notification permission is missing, the launcher asks for it and its callback records the
    // answer; otherwise opt-in is set to true at once.
    if (ContextCompat.checkSelfPermission(
        this,
        Manifest.permission.POST_NOTIFICATIONS
      ) != PackageManager.PERMISSION_GRANTED
    ) {
      pushOptInLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    } else {
      WebEngage.get().user().setDevicePushOptIn(true)
    }
  }

  /**
   * index is a position in the menu, not a controller index. Setting selectedItemId runs
   * navItemSelectedListener, which is what actually switches the fragment stack.
   */
  fun selectBottomTab(index: Int) {
    navigation.selectedItemId = navigation.menu.getItem(index).itemId
  }

  fun selectBasketTab() {
    selectBottomTab(2)
  }

  /**
   * Created at construction, so it is ready when onCreate registers it. Each call first resets
   * four icons to their outline versions and then fills the chosen one; the todays-deals item
   * keeps its icon. Picking the tab that is already current pops its stack to the root. Every
   * branch returns true, so the tapped item is shown as selected.
   */
  private val navItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener =
    BottomNavigationView.OnNavigationItemSelectedListener {

      navigation.menu.findItem(R.id.navigation_credit).setIcon(R.drawable.ic_account_circle)
      navigation.menu.findItem(R.id.navigation_basket).setIcon(R.drawable.ic_basket)
      navigation.menu.findItem(R.id.navigation_explore).setIcon(R.drawable.ic_explore)
      navigation.menu.findItem(R.id.navigation_home).setIcon(R.drawable.ic_vitrin)

      when (it.itemId) {
        R.id.navigation_home -> {
          it.setIcon(R.drawable.ic_vitrin_fill)
          // Menu item to controller index: home 4, credit 0, basket 2, todays deals 3, explore 1,
          // matching createFragment.
          if (fragmentController.currentIndex != 4) {
            selectTab(4)
          } else {
            popToRoot()
          }
          true
        }

        R.id.navigation_credit -> {
          it.setIcon(R.drawable.ic_account_circle_fill)
          if (fragmentController.currentIndex != 0) {
            selectTab(0)
          } else {
            popToRoot()
          }

          true
        }

        R.id.navigation_basket -> {
          it.setIcon(R.drawable.ic_basket_fill)
          if (fragmentController.currentIndex != 2) {
            selectTab(2)
            // Runs after selectTab(2), so the controller's current stack is the basket stack,
            // which is what popToRoot clears. Screens are compared by class simple name.
            if (!fragmentController.stack.isNullOrEmpty()) {
              // Return to the basket root for guests or when a payment result screen is on top
              if (AppStore.fromContext(this).user == null
                || fragmentController.stackAt(2)
                  ?.peek()?.javaClass?.simpleName == SuccessPaymentFragment::class.java.simpleName
                || (
                  fragmentController.stackAt(2)
                    ?.peek()?.javaClass?.simpleName == GuestPaymentSuccessFragment::class.java.simpleName
                    && !UserPreferences(this).isGuest
                  )
              ) {
                popToRoot()
              }
            }
          } else {
            popToRoot()
          }
          true
        }

        R.id.navigation_todays_deals -> {
          if (fragmentController.currentIndex != 3) {
            selectTab(3)
          } else {
            popToRoot()
          }
          true
        }

        R.id.navigation_explore -> {
          it.setIcon(R.drawable.ic_explore_fill)
          if (fragmentController.currentIndex != 1) {
            selectTab(1)
          } else {
            popToRoot()
          }
          true
        }
        else -> {
          true
        }
      }
    }

  /**
   * The dialog offers the system location settings; the positive button opens them and closes the
   * dialog, and the negative button only closes it.
   */
  fun showLocationDialog() {
    dialog = NbAlertDialog
      .NbAlertDialogBuilder(this)
      .setIcon(
        JIcon(
          getString(R.string.ic_loc),
          ContextCompat.getColor(applicationContext, R.color.color_text_secondary)
        )
      )
      .setTitle(getString(R.string.alert_dialog_location_title))
      .setMessage(getString(R.string.alert_dialog_location_message))
      .setPositiveButton(getString(R.string.alert_dialog_positive_secondary)) { dialog, _ ->
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        dialog.dismiss()
      }
      .setNegativeButton(getString(R.string.alert_dialog_negative_secondary), CancelDialogListener)
      .setCancelable(true)
      .build()

    // The dialog is built either way but is shown only while an application context is present.
    if (applicationContext != null) {
      dialog?.show()
    }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    when (requestCode) {
      LOCATION_PERMISSION_REQUEST_CODE -> {
        // If request is cancelled, the result arrays are empty.
        if ((grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED)
        ) {
          // Once permission is granted, the location request is run again with the same lambda.
          loader.requestLocation(locationPermissionRequest)
        } else {
          EventPoster.sendLocationPermissionDenied()
        }
        return
      }
    }
  }

  /**
   * The base activity's back action pops the current tab with the default animation.
   */
  override fun backPressed(v: View) {
    popWithTransition()
  }

  private val defaultTransition = TransitionOptions.newBuilder()
    .customAnimations(
      enter = R.anim.enter_from_right,
      exit = R.anim.exit_to_left,
      popEnter = R.anim.enter_from_left,
      popExit = R.anim.exit_to_right
    )
    .build()

  /**
   * Uses the forward animations for pops too, so when handleBack is called with forward true,
   * going back looks like moving ahead.
   */
  private val backTransition = TransitionOptions.newBuilder()
    .customAnimations(
      enter = R.anim.enter_from_right,
      exit = R.anim.exit_to_left,
      popEnter = R.anim.enter_from_right,
      popExit = R.anim.exit_to_left
    )
    .build()

  // Replaces the account screen at the root of the first tab with the profile once logged in
  fun checkRootFragment() {
    // Pops run through popWithTransition on the current stack, so this expects tab 0 to be
    // current, as it is when called from selectTab(0). Example: an AccountFragment root with two
    // screens above it gives two pops, then ProfileFragment is set as the root.
    val rootStack = fragmentController.stackAt(0)!!
    if (rootStack.isNotEmpty()) {
      val isLoggedIn = UserPreferences(this).isLoggedIn
      val simpleName = rootStack[0].javaClass.simpleName
      if (simpleName == AccountFragment::class.java.simpleName) {
        if (isLoggedIn) {
          for (i in 1 until rootStack.size) {
            popWithTransition()
          }
          pushRootFragment(ProfileFragment())
        }
      }
    }
  }

  /**
   * Opens the basket tab, pops it to its root and casts that root to BasketFragment, which is what
   * createFragment builds for index 2. It then empties both the fragment's list and the stored
   * basket, hides the badge, and pushes the success screen for guests or for signed-in users.
   */
  fun resetBasket() {
    selectBasketTab()
    for (i in 1 until fragmentController.stack!!.size) {
      popWithTransition()
    }
    (fragmentController.stack!!.peek() as BasketFragment).clearList()
    val basket = AppStore.fromContext(this).basket
    basket?.basketItems?.clear()
    tvBadge.text = formatInt(0)
    tvBadge.visibility = View.INVISIBLE
    if (!UserPreferences(this).isGuest) {
      pushFragment(SuccessPaymentFragment())
    } else {
      pushFragment(GuestPaymentSuccessFragment())
    }
  }

  /**
   * Most cases select a tab, pop it to its root by popping size minus one times, and then push the
   * target screen. event.input must have the type each case casts to (JCat, String, Int or JDeal),
   * or the cast throws ClassCastException.
   */
  override fun onMessageEvent(event: MessageEvent) {
    super.onMessageEvent(event)
    when (event.type) {
      EventType.OPEN_HOME_ROOT -> {
        selectBottomTab(4)
        popToRoot()
      }
      EventType.OPEN_HOME_ROOT_STICKY -> {
        // Acts only when a sticky MessageEvent is still held by the default EventBus.
        val stickyEvent = EventBus.getDefault().getStickyEvent(MessageEvent::class.java)
        if (stickyEvent != null) {
          selectBottomTab(4)
          popToRoot()
        }
      }
      EventType.OPEN_CAT -> {
        val cat: JCat = event.input as JCat
        selectBottomTab(4)
        for (i in 1 until fragmentController.stack!!.size) {
          popWithTransition()
        }
        val dealsFragment = DealsFragment()
        val args = Bundle()
        args.putParcelable("cat", cat)
        dealsFragment.arguments = args
        pushFragment(dealsFragment)
      }
      EventType.OPEN_BASKET -> {
        selectBottomTab(2)
        for (i in 1 until fragmentController.stack!!.size) {
          popWithTransition()
        }
      }
      EventType.OPEN_COMPLETE_PROFILE -> {
        selectBottomTab(0)
        for (i in 1 until fragmentController.stack!!.size) {
          popWithTransition()
        }
        pushFragment(RegisterFragment())
      }
      EventType.OPEN_NEAR_BY -> {
        selectBottomTab(1)
        for (i in 1 until fragmentController.stack!!.size) {
          popWithTransition()
        }
      }
      EventType.OPEN_MAP -> {
        selectBottomTab(4)
        popToRoot()
        pushFragment(DealMapFragment())
      }
      EventType.LOAD_ALL_CATS -> {
        loader.loadCategories()
      }
      EventType.LOAD_SORTING_LIST -> {
        loader.loadSorting()
      }
      EventType.OPEN_LOGIN -> {
        selectBottomTab(0)
        // The back stack is cleared and the stack's entries are popped directly, without
        // transition animations, before the login screen is pushed with tabItem 1; the register
        // case below does the same with tabItem 0.
        val stackCopy = fragmentController.stack!!
        fragmentController.clearBackStack()
        for (i in 1 until stackCopy.size) {
          stackCopy.pop()
        }
        val loginTabsFragment = LoginTabsFragment()
        val args = Bundle()
        args.putInt("tabItem", 1)
        loginTabsFragment.arguments = args
        pushFragment(loginTabsFragment)
      }
      EventType.OPEN_REGISTER -> {
        selectBottomTab(0)
        val stackCopy = fragmentController.stack!!
        fragmentController.clearBackStack()
        for (i in 1 until stackCopy.size) {
          stackCopy.pop()
        }
        val loginTabsFragment = LoginTabsFragment()
        val args = Bundle()
        args.putInt("tabItem", 0)
        loginTabsFragment.arguments = args
        pushFragment(loginTabsFragment)
      }
      EventType.LOGIN -> {
        loader.loadCategories()
        loader.refreshCategories()
      }
      EventType.LOGOUT -> {
        loader.loadCategories()
        loader.refreshCategories()
      }
      EventType.BASKET_UPDATED -> {
        val basket = AppStore.fromContext(this).basket
        // A missing basket counts as 0. With three items the badge shows the formatted 3 and
        // becomes visible; with zero it is hidden.
        val count: Int = basket?.basketItems?.size ?: 0
        tvBadge.text = formatInt(count)
        tvBadge.visibility = if (count > 0) View.VISIBLE else View.INVISIBLE
      }
      EventType.OPEN_MY_OBRANOR -> {
        selectBottomTab(0)
        for (i in 1 until fragmentController.stack!!.size) {
          popWithTransition()
        }
        pushFragment(WelvaNixFragment())
      }
      EventType.OPEN_TAG -> {
        selectBottomTab(4)
        for (i in 1 until fragmentController.stack!!.size) {
          popWithTransition()
        }
        val tagId: String = event.input as String
        pushFragment(TagFragment.newInstance(tagId))
      }
      EventType.OPEN_MERCHANT -> {
        selectBottomTab(4)
        for (i in 1 until fragmentController.stack!!.size) {
          popWithTransition()
        }
        val merchantId: Int = event.input as Int
        pushFragment(MerchantFragment.newInstance(merchantId))
      }
      EventType.OPEN_DEAL -> {
        selectBottomTab(4)
        for (i in 1 until fragmentController.stack!!.size) {
          popWithTransition()
        }
        pushFragment(DealPageFragment().apply {
          arguments = Bundle().apply {
            putParcelable("deal", event.input as JDeal)
          }
        })
      }
      else -> {}
    }
  }

  /**
   * Also stops location updates, which are only asked for again through requestLocation.
   */
  override fun onPause() {
    super.onPause()
    dialog?.dismiss()
    loader.stopLocationUpdates()
  }

  /**
   * Handles a link sent to an activity that is already running, using the same routes as onCreate;
   * here charge-failure also shows a toast.
   */
  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)

    if (intent?.data != null) {
      val deepLinks = intent.data
      // Clear the data so the same link is not handled again
      intent.data = null
      when (deepLinks) {
        Uri.parse("obranor://charge-success") -> {
          Toast.makeText(this, getString(R.string.charge_success), Toast.LENGTH_SHORT).show()
          selectBottomTab(0)
        }
        Uri.parse("obranor://charge-failure") -> {
          Toast.makeText(this, getString(R.string.charge_failure), Toast.LENGTH_SHORT).show()
          selectBottomTab(0)
        }
        Uri.parse("obranor://buy-failure") -> {
          val dialog =
            NbAlertDialog
              .NbAlertDialogBuilder(this)
              .setCancelable(true)
              .setIcon(
                JIcon(
                  getString(R.string.ic_close),
                  ContextCompat.getColor(applicationContext, R.color.color_dark_red)
                )
              )
              .setTitle(getString(R.string.request_error_title))
              .setMessage(getString(R.string.buy_failed))
              .setPositiveButton(
                getString(R.string.action_ok),
                BuyFailedIntentDialogListener
              )
              .build()
          dialog!!.show()
          selectBasketTab()
        }
        Uri.parse("obranor://buy-success") -> {
          resetBasket()
        }
      }
    } else if (intent != null && intent.hasExtra("deepLinkKeY")) {
      // A non-string extra becomes the text "null" and is ignored, as in onCreate.
      val deepLink: String = intent.extras?.getString("deepLinkKeY").toString()
      Handler(Looper.getMainLooper()).postDelayed({
        handleDeepLinkOnNewIntent(deepLink, this@MainActivity)
      }, 1000)
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Only the controller's state is saved; tabHistory is not, so after recreation it starts again
    // as [4].
    fragmentController.saveState(outState)
  }

  /**
   * remove takes a value, not a position, so the index moves to the end of the history. Example:
   * [4, 0, 2] with selectTab(0) becomes [4, 2, 0].
   */
  fun selectTab(index: Int) {
    tabHistory.remove(index)
    tabHistory.add(index)
    // The loop runs over a copy because each dismiss removes that popup from fragments while the
    // loop is running.
    for (f in ArrayList(fragments)) { // dismiss takes the popup off this list
      f.dismiss()
    }
    fragments.clear()
    fragmentController.switchTo(index)
    if (index == 0) {
      // The account tab's root may have been built before login, so it is checked each time that
      // tab is opened.
      checkRootFragment()
    }
  }

  fun popToRoot() {
    for (i in 1 until fragmentController.stack!!.size) {
      popWithTransition()
    }
  }

  /**
   * With no argument, defaultTransition is used; nothing is popped when the controller reports
   * empty.
   */
  fun popWithTransition(transition: TransitionOptions? = null) {
    hideKeyboardFromActivity(this)
    if (!fragmentController.isEmpty) {
      fragmentController.pop(transition ?: defaultTransition)
    }
  }

  fun pushFragment(fragment: Fragment) {
    fragmentController.push(fragment, defaultTransition)
  }

  fun pushRootFragment(fragment: Fragment) {
    fragmentController.pushRoot(fragment)
  }

  override fun onBackPressed() {
    handleBack(false)
  }

  /**
   * Order of precedence: open popups are handled by the base class first, then a stack deeper than
   * one is popped, then the previous tab in tabHistory is reopened, and only then does the base
   * back handling run. Example: history [4, 0] at the root of tab 0 becomes [4] and the home tab
   * is selected.
   */
  fun handleBack(forward: Boolean) {
    hideKeyboardFromActivity(this)
    if (fragments.isNotEmpty()) {
      super.onBackPressed()
    } else if ((fragmentController.stack?.size ?: 0) > 1) {
      popWithTransition(if (forward) backTransition else null)
    } else if (tabHistory.size > 1) {
      tabHistory.remove(tabHistory.last())
      val last: Int = tabHistory.last()
      // The stored controller index is used as a menu position here.
      selectBottomTab(last)
    } else {
      super.onBackPressed()
    }
  }

  companion object {

    private const val LOCATION_PERMISSION_REQUEST_CODE = 1001

    private const val DEEP_LINK_NO = "obranor://mynetbargs"
    private const val DEEP_LINK_VITRIN = "obranor://vitrin/"
    private const val DEEP_LINK_MAP = "obranor://map"
    private const val DEEP_LINK_NEARBY = "obranor://nearby"
    private const val DEEP_LINK_CAT = "obranor://cat/"
    private const val DEEP_LINK_BASKET = "obranor://basket"
    private const val DEEP_LINK_TAG = "obranor://tag/"

    private const val DEEP_LINK_MERCH = "obranor://merchant/"
    private const val DEEP_LINK_D = "obranor://d/"

    private fun handleDeepLink(deepLinks: String, activity: MainActivity) {
      if (deepLinks.startsWith(DEEP_LINK_VITRIN)) {
        EventPoster.openHomeRoot()
      } else if (deepLinks.startsWith(DEEP_LINK_NO)) {
        EventPoster.openMyObranor()
      } else if (deepLinks.startsWith(DEEP_LINK_MAP)) {
        EventPoster.openMap()
      } else if (deepLinks.startsWith(DEEP_LINK_BASKET)) {
        EventPoster.openBasket()
      } else if (deepLinks.startsWith(DEEP_LINK_NEARBY)) {
        EventPoster.openNearBy()
      } else if (deepLinks.startsWith(DEEP_LINK_CAT)) {
        val store: AppStore = AppStore.fromContext(
          activity
        )
        // Nothing happens when no categories are loaded or when no visible category has the parsed
        // id.
        if (store.visibleCats.isNotEmpty()) {
          var cat: JCat? = null
          for (item in store.visibleCats) {
            if (item.id == deepLinks.replace(DEEP_LINK_CAT, "").replace("/", "").toInt()) {
              cat = item
              break
            }
          }
          cat?.let { EventPoster.openCat(it) }
        }
      } else if (deepLinks.startsWith(DEEP_LINK_TAG)) {
        EventPoster.openTag(
          deepLinks.replace(DEEP_LINK_TAG, "").replace("/", "").toInt().toString()
        )
      } else if (deepLinks.startsWith(DEEP_LINK_MERCH)) {
        EventPoster.openMerchant(
          deepLinks.replace(DEEP_LINK_MERCH, "").replace("/", "").toInt()
        )
      } else if (deepLinks.startsWith(DEEP_LINK_D)) {
        EventPoster.openDeal(
          JDeal(JDealDeal(deepLinks.replace(DEEP_LINK_D, "").replace("/", "").toInt()), Picture = "")
        )
      }
    }

    /**
     * Both entry points delegate to handleDeepLink with the same arguments, so links behave the
     * same on cold start and on a new intent.
     */
    fun handleDeepLinkOnCreate(deepLinks: String, activity: MainActivity) {
      handleDeepLink(deepLinks, activity)
    }

    fun handleDeepLinkOnNewIntent(deepLinks: String, activity: MainActivity) {
      handleDeepLink(deepLinks, activity)
    }
  }

  object BuyFailedDialogListener : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
      dialog.dismiss()
    }
  }

  object BuyFailedIntentDialogListener : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
      dialog.dismiss()
    }
  }

  object CancelDialogListener : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
      dialog.dismiss()
    }
  }

  /**
   * Must agree with createFragment, which builds tabs for indices 0 to 4.
   */
  override fun getTabCount(): Int {
    return 5
  }

  /**
   * A missing view is not cached, so a later call will look it up again.
   */
  override fun getCachedView(id: Int): View? {
    var v = viewCache[id]
    if (v == null) {
      v = findViewById(id)
      if (v != null) {
        viewCache[id] = v
      }
    }
    return v
  }

  override fun createFragment(index: Int): Fragment {
    val fragment: Fragment = when (index) {
      // The choice is made when the tab is first created; checkRootFragment later swaps in
      // ProfileFragment if the user logs in afterwards.
      0 -> if (UserPreferences(this).isLoggedIn) ProfileFragment() else AccountFragment()
      1 -> NearbyFragment()
      2 -> BasketFragment()
      3 -> CategoriesFragment()
      4 -> HomeFragment()
      else -> Fragment()
    }
    return fragment
  }
}
