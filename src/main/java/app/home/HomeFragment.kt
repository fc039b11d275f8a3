/*
 * Runs the home screen: one list that switches between a today-deals adapter and a deals adapter,
 * plus a bar of category tags whose taps open deal or discount lists. A HomePresenter, holding the
 * fragment through a WeakReference, owns the categories, deals, sliders and city id and does the
 * loading, calling back into updateRecycler, setupCategoryTags and the error methods. On view
 * creation the loaded data is reused only if categories exist and the city still matches the saved
 * selection; otherwise the stored categories are cleared, the list is hidden behind a progress
 * view and everything reloads. Bus events rebuild the tags, reload on a city change or open a
 * phone verification popup. Views are found through a per-id cache that is emptied when the view
 * is destroyed.
 */
package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppStore
import app.common.EventType
import app.common.MessageEvent
import app.common.UserPreferences
import app.deal2.DealPageFragment
import app.deals2.DealsFragment
import app.citySelection.CitySelectionFragment
import app.dealmap.DealMapFragment
import app.jallerel.adapters.SearchFragment
import app.discount.DiscountListFragment
import app.home2.HomeAdapter
import app.home2.HomeDealsAdapter
import app.tags.TagItem
import app.transactions.TagFragment
import app.ui.BaseActivity
import app.ui.BaseScreenFragment
import app.ui.SpaceItemDecoration2
import app.util.addProgressView
import app.util.dpToPx
import app.verification.PhoneVerificationFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MySwipeRefreshLayout
import com.DalvaDex.Obranor.app.components.widgets.MyTagView.MyTagView
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JCat
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JResponse
import androidx.core.view.ViewCompat
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import popup.MyPopup
import webview.WebViewFragment

class HomeFragment : BaseScreenFragment() {
    var popup: MyPopup? = null
    /**
     * Created with the fragment rather than the view, so loaded data survives view re-creation;
     * the WeakReference does not by itself keep the fragment alive.
     */
    var homeData = HomePresenter(WeakReference(this))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so without clearing, a re-created view
        // would be served stale instances from viewCache.
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        homeData.release()

        getCachedView(R.id.navBar)?.also {
            val elevation = 2.dpToPx(context!!)
            ViewCompat.setElevation(it, elevation.toFloat())
        }

        getCachedView(R.id.tagViewContainer)?.also {
            val elevation = 2.dpToPx(context!!)
            ViewCompat.setElevation(it, elevation.toFloat())
        }

        (getCachedView(R.id.recyclerView) as RecyclerView).also {
            // Decoration goes onto the newly inflated recycler, giving 10dp spacing converted to
            // pixels for this context.
            val stdSpace = 10.dpToPx(context!!)
            it.addItemDecoration(SpaceItemDecoration2(0, stdSpace))
        }
        (getCachedView(R.id.recyclerView) as RecyclerView?)?.layoutManager = LinearLayoutManager(view.context)
        // Both adapters receive the presenter's collections here; later loads make them refresh
        // through notifyDataSetChanged in updateRecycler.
        adapter = HomeAdapter(context!!, homeData.todayDeals, homeData.sliders, homeData.vitrins, this)
        dealsAdapter = HomeDealsAdapter(context!!, homeData.deals, this)
        (getCachedView(R.id.recyclerView) as RecyclerView?)?.adapter = adapter

        // Example: categories non-empty, stored cityId 5, selected city 5, so data is shown at
        // once; if the selected city is 7 or categories are empty, the reload branch runs.
        if (!homeData.categories.isEmpty()
                && homeData.cityId == UserPreferences(context!!).selectedCity?.cityId) {

            updateRecycler(false)
            setupCategoryTags()
        } else {
            // Emptying allCats first keeps the tag bar from rebuilding with the previous city's
            // categories before the new load arrives.
            AppStore.fromContext(context!!).allCats.clear()
            getCachedView(R.id.recyclerView)?.also { it.visibility = View.INVISIBLE }
            (getCachedView(R.id.recyclerView) as RecyclerView?)?.let { addProgressView(it) }
            homeData.loadCategories()
        }

        getCachedView(R.id.swipeRefreshLayout)?.also {
            (it as MySwipeRefreshLayout).setOnRefreshListener {
                // Pull-to-refresh reloads from the categories step, not just the deals.
                homeData.loadCategories()
            }
        }


        getCachedView(R.id.button_goto_map)?.also {
            it.setOnClickListener {
                pushFragment(DealMapFragment())
            }
        }

        getCachedView(R.id.button_search)?.also {
            it.setOnClickListener {
                pushFragment(SearchFragment())
            }
        }
    }

    /**
     * Picks the adapter from the first category and only swaps it when the type differs, so an
     * update that keeps the same adapter leaves it attached to the recycler.
     */
    fun updateRecycler(resetSwipeRefresh: Boolean) {
        getCachedView(R.id.recyclerView)?.also { it.visibility = View.VISIBLE }
        val selectedTab = homeData.categories.firstOrNull()
        // Example: first category has CAT_ID_TODAY_DEALS, so HomeAdapter is used; any other id, or
        // no categories (null id), selects HomeDealsAdapter.
        if (selectedTab?.id == JCat.CAT_ID_TODAY_DEALS) {
            if ((getCachedView(R.id.recyclerView) as RecyclerView?)?.adapter !is HomeAdapter) {
                (getCachedView(R.id.recyclerView) as RecyclerView?)?.adapter = adapter
            }
            // Only a swipe refresh resets scrollIndexByPosition; other updates keep it.
            if (resetSwipeRefresh) adapter.scrollIndexByPosition = HashMap()
            adapter.notifyDataSetChanged()
            adapter.updateSliders(homeData.sliders)
        } else {
            if ((getCachedView(R.id.recyclerView) as RecyclerView?)?.adapter !is HomeDealsAdapter) {
                (getCachedView(R.id.recyclerView) as RecyclerView?)?.adapter = dealsAdapter
            }
            dealsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * With showRetry the host activity's error view calls retry when used; otherwise only a long
     * toast with the response message appears. The host must be a BaseActivity or the cast throws.
     */
    fun showError(response: JResponse<*>, showRetry: Boolean, retry: () -> Unit) {
        if (showRetry) {
            (activity as BaseActivity).showErrorView(message = response.message) {
                retry()
            }
        } else {
            Toast.makeText(context, response.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Unlike showError, this always shows the retry error view.
     */
    fun showRetryDialog(response: JResponse<*>, retry: () -> Unit) {
        (activity as BaseActivity).showErrorView(message = response.message) {
            retry()
        }
    }

    fun setupCategoryTags() {
        // Builds one TagItem per entry of allCats in the same order, so the index passed to the
        // click callback maps straight back into allCats. Null children are replaced in place by
        // an empty list so the size check cannot fail.
        homeData.categories = AppStore.fromContext(context!!).allCats.map {
            if (it.children == null) it.children = ArrayList()
            val cat = it.copy()
            TagItem(cat.id, cat.icon, cat.name, cat.isSelected, cat.children.size > 0)
        }.toList()
        (getCachedView(R.id.tagView) as MyTagView?)?.setTags(homeData.categories, false, true, false) {
            //it: actual index of category in result collection
            val cat = AppStore.fromContext(context!!).allCats[it]
            // the last visible category with the same id supplies the children
            AppStore.fromContext(context!!).visibleCats.lastOrNull { visible -> visible.id == cat.id }?.let {
                // Children from the visible category win only when non-empty; otherwise the
                // category keeps its own list.
                if (!it.children.isNullOrEmpty()) cat.children = it.children
            }
            // The discount category opens its own list screen; every other category is passed as a
            // parcel under "cat" to DealsFragment.
            if (cat.id == JCat.CAT_ID_DISCOUNT) {
                pushFragment(DiscountListFragment())
            } else {
                val catFragment = DealsFragment()
                val args = Bundle()
                args.putParcelable("cat", cat)
                catFragment.arguments = args
                pushFragment(catFragment)
            }
        }
    }

    fun showCitySelection(){
        val hostActivity = activity as BaseActivity
        val popupContent = CitySelectionFragment()
        val fragmentManager = activity!!.supportFragmentManager
        // The created popup is kept so resetForCityChange can dismiss it after a city is picked.
        popup =  MyPopup.create(hostActivity,popupContent,fragmentManager, getCachedView(R.id.content_layout)!! as ConstraintLayout,0.6f,0.6f,0.85f)
    }

    /**
     * As a sticky subscriber it also receives the latest sticky event when it registers, always on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public override fun onMessageEvent(msg: MessageEvent) {
        super.onMessageEvent(msg)
        when (msg.type) {
            EventType.ALL_CATS_AVAILABLE -> {
                (getCachedView(R.id.recyclerView) as RecyclerView?)?.adapter?.notifyDataSetChanged()
                setupCategoryTags()
            }
            EventType.CITY_SELECTED -> {
                resetForCityChange()
            }
            EventType.STICKY_PROMOT_VERIFICATION -> {
                // Opens the popup only while a sticky MessageEvent is still held by the bus; this
                // branch requires the host to be MainActivity.
                if (EventBus.getDefault().getStickyEvent(MessageEvent::class.java) != null) {
                    val hostActivity = activity as MainActivity
                    val popupContent = PhoneVerificationFragment()
                    val fragmentManager = hostActivity.supportFragmentManager
                    MyPopup.create(hostActivity,popupContent,fragmentManager, hostActivity.getCachedView(R.id.main_content)!! as ConstraintLayout,0.9f,0.9f,0.9f)
                }
            }
            else -> {
            }
        }
    }

    /**
     * The deal is handed to the page as a parcel under "deal".
     */
    fun openDeal(deal: JDeal) {
        val frag = DealPageFragment()
        val args = Bundle()
        args.putParcelable("deal", deal)
        frag.arguments = args
        pushFragment(frag)
    }

    fun openUrl(url: String) {
        val frag = WebViewFragment()
        val bundle = Bundle()
        bundle.putString("url", url)
        frag.arguments = bundle
        pushFragment(frag, true)
    }

    lateinit var adapter: HomeAdapter
    lateinit var dealsAdapter: HomeDealsAdapter

    var viewCache = mutableMapOf<Int, View>()
    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * A cache hit is returned directly; on a miss with a live view the result of findViewById is
     * cached only if non-null, so absent ids are searched again on each call, and with no view it
     * returns null.
     */
    open fun getCachedView(viewId:Int) : View? {
        var view = viewCache[viewId]
        if (view == null && getView() != null) {
            view = getView()!!.findViewById(viewId)
            if (view!= null) viewCache.put(viewId,view)
        }
        return view
    }


    override fun onDestroy() {
        if (getCachedView(R.id.recyclerView) != null) {
            (getCachedView(R.id.recyclerView)!! as RecyclerView).adapter = null
        }
        super.onDestroy()
    }

    fun resetForCityChange() {
        // The popup is dismissed even when the city is unchanged. Example: stored city 3, selected
        // 3, so it returns here; selected 4, so categories are cleared and reloaded as in
        // onViewCreated.
        popup?.dismiss()
        popup = null
        val cityPushed = UserPreferences(context!!).selectedCity?.cityId
        if (cityPushed == homeData.cityId) return

        AppStore.fromContext(context!!).allCats.clear()
        getCachedView(R.id.recyclerView)?.also { it.visibility = View.INVISIBLE }
        (getCachedView(R.id.recyclerView) as RecyclerView?)?.let { addProgressView(it) }
        homeData.loadCategories()
    }

    fun loadNextPage() {
        // Paging is delegated to the presenter, which loads more deals.
        homeData.loadDeals(false)
    }
    fun openTagPage(tagId: String) {
        // Tag screens are built through TagFragment.newInstance with the tag id.
        pushFragment(TagFragment.newInstance(tagId))
    }
}
