/*
 * Binds one category section of the home list. It sets a header icon and title, a two-column grid
 * of the category's deals, and a see-more link, all tinted with the category colour where it
 * applies, plus an optional banner. Each bind builds a new layout manager and adapter for the
 * given JVitrin. One spacing decoration is kept across recycling, and the stored scroll listener
 * is swapped out each time. Scroll position flows both ways: the caller supplies a starting index,
 * and the listener reports a new index through onScrollChangeEnd as the user scrolls. Deal and
 * banner taps are routed to HomeFragment or EventPoster.
 */
package app.home.holders

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ApiClient
import app.common.AppStore
import app.common.EventPoster
import app.home.HomeFragment
import app.ui.GridSpacingItemDecoration
import app.util.dpToPx
import app.util.getScreenWidth
import app.util.loadImage
import app.util.resolveThemeAttrData
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.RtlGridLayoutManager
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal
import com.DalvaDex.Obranor.models.JVitrin
import deals.DealsListAdapter

/**
 * Category row: header, deals grid with a "see more" link and an optional banner.
 */
class VitrinViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val rootView: View = view
    val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
    val icon: ImageView = view.findViewById(R.id.ivIcon)
    val title: MyTextView = view.findViewById(R.id.tvTitle)
    val seeMoreView: MyTextView = view.findViewById(R.id.seeMore)
    val bannerImage: ImageView = view.findViewById(R.id.bannerImg)
    val bannerProgress: ProgressBar = view.findViewById(R.id.bannerImgProgress)
    /**
     * Remembers the listener this holder added so the next bind can detach it. Otherwise,
     * listeners from earlier binds would keep reporting positions for deals no longer shown.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    fun bind(
        vitrin: JVitrin,
        homeFragment: HomeFragment,
        initialScrollIndex: Int,
        onScrollChangeEnd: (Int) -> Unit,
        onSeeMoreButtonClick: () -> Unit
    ) {
        val context = rootView.context

        // A non-null categoryColor must be a string Color.parseColor accepts, such as #RRGGBB, or
        // it throws. A null value falls back to the theme hint colour, which then tints both the
        // icon and the see-more text.
        val color = vitrin.categoryColor?.let { Color.parseColor(it) }
            ?: context.resolveThemeAttrData(R.attr.colorTextHint)
        if (vitrin.categoryImage.isNullOrEmpty()) {
            // Clearing the icon to transparent stops a recycled holder from showing the previous
            // category's icon.
            icon.setImageResource(android.R.color.transparent)
        } else {
            ApiClient.getImageCache(context).load(vitrin.categoryImage).into(icon)
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

        title.text = vitrin.categoryName
        //Layout
        val layoutManager = RtlGridLayoutManager(context, 2)
        //Decoration
        val spacing = 2
        val includeEdge = true
        // Bind runs on every recycle, and adding a decoration each time would stack the 2 dp
        // spacing, so only the first bind adds one.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(
                GridSpacingItemDecoration(
                    spacing.dpToPx(context),
                    includeEdge
                )
            )
        }
        val activity = homeFragment.activity as Activity
        recyclerView.layoutManager = layoutManager
        // The click lambda receives an index into vitrin.deals, so the adapter's positions must
        // match that list's order.
        val adapter = DealsListAdapter(
            homeFragment, context, vitrin.deals, activity
        ) { idx -> homeFragment.openDeal(vitrin.deals[idx]) }
        recyclerView.adapter = adapter
        // Skipped for an empty list, where there is no position to scroll to.
        if (vitrin.deals.size > 0) {
            // The cast requires the grid layout manager assigned above to be a LinearLayoutManager
            // subclass.
            val lm = recyclerView.layoutManager as LinearLayoutManager
            lm.scrollToPositionWithOffset(
                initialScrollIndex,
                if (initialScrollIndex > 0) (getScreenWidth(rootView, homeFragment.requireActivity()) * 0.025).toInt() else 0
            )
        }
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Reports one past the first visible item: a first visible position of 3 gives 4.
                val scrollIndex: Int = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() + 1
                val lastVisibleItemPosition: Int = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                onScrollChangeEnd(
                    if (lastVisibleItemPosition == 1 || vitrin.deals.size == 1) 0
                    else scrollIndex
                )
            }
        }
        scrollListener = listener
        recyclerView.addOnScrollListener(listener)
        seeMoreView.setTextColor(color)
        seeMoreView.setOnClickListener{ onSeeMoreButtonClick() }
        /** print banner image and links*/
        val imgLink = vitrin.banner?.dir
        // Visibility is set in both branches so a recycled row never keeps the banner of another
        // category.
        if( imgLink != null) {
            bannerImage.visibility = View.VISIBLE
            bannerImage.loadImage(imgLink, bannerProgress, R.drawable.banner_placeholder)
        } else {
            bannerImage.visibility = View.GONE
        }
        // The listener is attached even when the banner is hidden, so it checks vitrin.banner for
        // null again.
        bannerImage.setOnClickListener {
            if (vitrin.banner == null) {
                return@setOnClickListener
            }
            val appStore = AppStore.fromContext(context)
            val catId = vitrin.banner!!.catId
            val cat =  appStore.visibleCats.firstOrNull{ it.id == catId }
            when {
                catId != null && cat != null -> {
                    EventPoster.openCat(cat)
                }
                vitrin.banner!!.tagId != null -> {
                    homeFragment.openTagPage(vitrin.banner!!.tagId.toString())
                }
                vitrin.banner!!.dealId != null && vitrin.banner!!.dealId!! > 0 -> {
                    // Only the id is known here, so the deal is built from it, with the remaining
                    // JDeal arguments null or empty, before openDeal.
                    val deal = JDealDeal(vitrin.banner!!.dealId!!)
                    val jDeal = JDeal(deal, null, null,"",null, null)
                    homeFragment.openDeal(jDeal)
                }
                vitrin.banner!!.link != null -> {
                    homeFragment.openUrl(vitrin.banner!!.link!!)
                }
            }
        }
    }
}
