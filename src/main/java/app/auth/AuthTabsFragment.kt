/*
 * Hosts three auth pages in a swipeable pager with a tab strip: phone login at position 0,
 * registration at 1 and `LoginFragment` at 2. `onCreateView` reads an optional initial-tab value
 * from the arguments, and `onViewCreated` later hands it to the phone-login page. `onViewCreated`
 * links the tab strip to the pager, installs custom text labels on the tabs and then selects the
 * third tab. From then on, `tabListener` asks the adapter to restyle a tab each time it is
 * selected or unselected.
 */
package app.auth

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.google.android.material.tabs.TabLayout
import app.font.FontManager
import app.ui.BaseScreenFragment

class AuthTabsFragment : BaseScreenFragment() {
    /**
     * Null unless the arguments carry the initial-tab key; it is set in `onCreateView`, which runs
     * before `onViewCreated` builds the pages that read it.
     */
    private var initialTab: String? = null


    /**
     * Assigned in `onViewCreated` before `tabListener` is attached, because the listener
     * dereferences it and would throw if it were still uninitialised.
     */
    lateinit var loginAdapter: AuthPagerAdapter


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MyObranorTextView>(R.id.btnBack).setOnClickListener(this::goBack)
        val tabLayout = view.findViewById<TabLayout>(R.id.tablayout)
        val viewPager = view.findViewById<ViewPager>(R.id.viewpager_profile)

        // The tab strip fills its tabs from the pager's adapter when the adapter is set on the
        // next lines. `setupTabIcons` therefore has to run after that, or `getTabAt` returns null
        // and the labels are silently skipped.
        tabLayout.setupWithViewPager(viewPager)
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        loginAdapter = AuthPagerAdapter(childFragmentManager, createFragments())
        viewPager.adapter = loginAdapter

        view.findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(tabListener)
        setupTabIcons()
        // Styles tab 0 as selected by hand, since it became selected before the listener existed.
        // Selecting tab 2 next fires `onTabUnselected(0)` and then `onTabSelected(2)` through the
        // listener.
        loginAdapter.styleSelectedTab(tabLayout, 0)
        // Open on the third tab
        view.findViewById<TabLayout>(R.id.tablayout).getTabAt(2)?.select()
    }


    /**
     * Each of the three tabs gets a `TextView` inflated from the same layout with no parent, which
     * is why the lint warning is suppressed. Label indexes must stay in step with the page order
     * in `createFragments`.
     */
    @SuppressLint("InflateParams")
    private fun setupTabIcons() {
        val phoneTab: TextView =
            LayoutInflater.from(context).inflate(R.layout.layout_profile_icon, null) as TextView
        phoneTab.text = getString(R.string.mobile)
        // Every label loads the same typeface from `FontManager`; the not-null assertion holds
        // because this runs only from `onViewCreated`, while the fragment is attached.
        phoneTab.typeface = FontManager.load(context!!)

        requireView().findViewById<TabLayout>(R.id.tablayout).getTabAt(0)?.setCustomView(phoneTab)

        val registerTab: TextView =
            LayoutInflater.from(context).inflate(R.layout.layout_profile_icon, null) as TextView
        registerTab.text = getString(R.string.register)

        registerTab.typeface = FontManager.load(context!!)
        requireView().findViewById<TabLayout>(R.id.tablayout).getTabAt(1)?.setCustomView(registerTab)

        val addTab: TextView =
            LayoutInflater.from(context).inflate(R.layout.layout_profile_icon, null) as TextView
        addTab.text = getString(R.string.myadss)

        addTab.typeface = FontManager.load(context!!)
        requireView().findViewById<TabLayout>(R.id.tablayout).getTabAt(2)?.setCustomView(addTab)
    }

    /**
     * List order fixes each page's tab position, so reordering here also changes which labels and
     * styles the pages receive.
     */
    private fun createFragments(): List<BaseScreenFragment> {
        val list = arrayListOf<BaseScreenFragment>()
        val phoneLoginFragment = PhoneLoginFragment()
        // Passes the possibly null initial-tab value through unchanged.
        phoneLoginFragment.setButtonText(initialTab)
        list.add(phoneLoginFragment)
        list.add(RegisterFragment())
        list.add(LoginFragment())
        return list
    }

    /**
     * Adapts the click-listener signature to the no-argument `goBack` inherited from the base
     * screen.
     */
    private fun goBack(view: View) {
        goBack()
    }


    private val tabListener = object : TabLayout.OnTabSelectedListener {
        // Reselecting the current tab deliberately does nothing.
        override fun onTabReselected(tab: TabLayout.Tab) {

        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            val position = tab.position
            // Looks the tab strip up again through `requireView()`, which throws if the view has
            // already been destroyed.
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tablayout)
            loginAdapter.styleSelectedTab(tabLayout, position)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            val position = tab.position
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tablayout)
            loginAdapter.styleUnselectedTab(tabLayout, position)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inside `apply`, `getString(R.string.…)` resolves to the fragment's resource lookup,
        // while `getString(key)` resolves to the `Bundle`'s. The not-null assertion throws if the
        // key is present but maps to null.
        arguments?.apply {
            if (containsKey(getString(R.string.key_initial_tab))) {
                initialTab = getString(getString(R.string.key_initial_tab))!!
            }
        }
        return inflater.inflate(R.layout.fragment_auth_tabs, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
