/*
 * Shows register and login screens as two tabs over a ViewPager. onCreateView reads the starting
 * tab and an optional email from the arguments, and createFragments passes that email on to
 * LoginFragment.newInstance. The tabs get custom text views with the app font, and tabListener
 * asks the adapter to restyle tabs as the selection changes.
 */
package app.auth

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.font.FontManager
import app.ui.BaseScreenFragment
import app.util.hideKeyboard
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.google.android.material.tabs.TabLayout

class LoginTabsFragment : BaseScreenFragment() {

    /**
     * Assigned in onViewCreated before tabListener is attached, since the listener calls into it.
     */
    lateinit var loginAdapter: AuthPagerAdapter
    /**
     * Index 1 is the login page, matching the order in createFragments.
     */
    private var selectedTab = 1
    private var email = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The `!!` requires arguments to be set, while a missing "tabItem" key falls back to 1.
        selectedTab = arguments?.getInt("tabItem",1)!!
        // Left as "" when no address is passed, which makes createFragments build a LoginFragment
        // without arguments.
        if(arguments?.getString("email_address") != null)
            email = arguments?.getString("email_address")?:""
        return inflater.inflate(R.layout.fragment_login_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MyObranorTextView>(R.id.btnBack).setOnClickListener { goBack() }
        requireView().findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewpager_profile))
        loginAdapter = AuthPagerAdapter(childFragmentManager, createFragments())
        requireView().findViewById<ViewPager>(R.id.viewpager_profile).adapter = loginAdapter
        requireView().findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(tabListener)
        // Runs after the adapter is set, so tabs 0 and 1 already exist for getTabAt.
        createTabViews()
        // The pager already shows page 0, so selecting it would fire no selection change; tab 0 is
        // therefore styled directly. Any other index goes through setCurrentItem and tabListener.
        if(selectedTab == 0)
            loginAdapter.styleSelectedTab(requireView().findViewById<TabLayout>(R.id.tablayout),selectedTab)
        else{
            requireView().findViewById<ViewPager>(R.id.viewpager_profile).setCurrentItem(selectedTab)
        }
    }
    /**
     * Unselected tabs get the adapter's unselected style. A selected tab gets the selected style
     * and the keyboard is hidden.
     */
    val tabListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {

        }
        override fun onTabUnselected(tab: TabLayout.Tab)
        {
            loginAdapter.styleUnselectedTab(requireView().findViewById<TabLayout>(R.id.tablayout),tab.position)
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            loginAdapter.styleSelectedTab(requireView().findViewById<TabLayout>(R.id.tablayout),tab.position)
            requireView().findViewById<TabLayout>(R.id.tablayout)?.let { hideKeyboard(it) }
        }
    }

    /**
     * Inflates the same tab layout once per tab with no parent, and the TabLayout then adopts the
     * view. The labels follow page order: register, then login.
     */
    @SuppressLint("InflateParams")
    fun createTabViews() {
        var textView = LayoutInflater.from(context)
            .inflate(R.layout.tab_taood, null) as TextView
        textView.text = getString(R.string.register)
        textView.setTypeface(FontManager.TypefaceLoader.getTypeface(requireContext()))
        requireView().findViewById<TabLayout>(R.id.tablayout).getTabAt(0)?.setCustomView(textView)

        textView = LayoutInflater.from(context).inflate(R.layout.tab_taood, null) as TextView

        textView.text = getString(R.string.login)
        textView.setTypeface(FontManager.TypefaceLoader.getTypeface(requireContext()))
        requireView().findViewById<TabLayout>(R.id.tablayout).getTabAt(1)?.setCustomView(textView)
    }

    /**
     * The order sets the indices used by "tabItem" and the tab labels: 0 is register and 1 is
     * login.
     */
    fun createFragments(): List<BaseScreenFragment> {
        val fragments: MutableList<BaseScreenFragment> = ArrayList()
        fragments.add(RegisterFragment())
        fragments.add(if(email == "") LoginFragment()  else LoginFragment.newInstance(email))
        return fragments
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {

    }
}
