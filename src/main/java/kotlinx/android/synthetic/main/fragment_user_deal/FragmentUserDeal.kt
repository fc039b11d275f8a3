/*
 * Gives any Fragment twenty-three views by id, each found anew on every read and null while the
 * fragment has no view; the same container ids have View-receiver lookups in the view subpackage
 * for searching inside any other view.
 */
package kotlinx.android.synthetic.main.fragment_user_deal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.google.android.gms.maps.MapView
import kotlinx.android.synthetic.main.FragmentViews

/**
 * Only finds the MapView; the Maps SDK still needs the fragment's lifecycle events forwarded to it
 * before a map is shown.
 */
val Fragment.mapView get() = FragmentViews.find<MapView>(this, R.id.mapView)
val Fragment.recyclerView_barcodes get() = FragmentViews.find<RecyclerView>(this, R.id.recyclerView_barcodes)
val Fragment.ivDealImage get() = FragmentViews.find<ImageView>(this, R.id.ivDealImage)
/**
 * The nine TextView properties from navBarTitle to tvConditions allow setText directly; a view of
 * another class under one of these ids fails with a cast error when used.
 */
val Fragment.navBarTitle get() = FragmentViews.find<TextView>(this, R.id.navBarTitle)
val Fragment.tvDealName get() = FragmentViews.find<TextView>(this, R.id.tvDealName)
val Fragment.tvBuyDate get() = FragmentViews.find<TextView>(this, R.id.tvBuyDate)
val Fragment.tvStartDate get() = FragmentViews.find<TextView>(this, R.id.tvStartDate)
val Fragment.tvEndDate get() = FragmentViews.find<TextView>(this, R.id.tvEndDate)
val Fragment.shipping_address get() = FragmentViews.find<TextView>(this, R.id.shipping_address)
val Fragment.tvAddress get() = FragmentViews.find<TextView>(this, R.id.tvAddress)
val Fragment.tvFeatures get() = FragmentViews.find<TextView>(this, R.id.tvFeatures)
val Fragment.tvConditions get() = FragmentViews.find<TextView>(this, R.id.tvConditions)
/**
 * The remaining properties are plain Views; button_go_back also exists in
 * fragment_verification_code and btnShare in fragment_merchant_deals, so import explicitly when
 * both packages are used.
 */
val Fragment.button_go_back get() = FragmentViews.find<View>(this, R.id.button_go_back)
val Fragment.shipping_divider get() = FragmentViews.find<View>(this, R.id.shipping_divider)
val Fragment.vwPlaceContainer get() = FragmentViews.find<View>(this, R.id.vwPlaceContainer)
val Fragment.vwFeaturesContainer get() = FragmentViews.find<View>(this, R.id.vwFeaturesContainer)
val Fragment.vwConditionsContainer get() = FragmentViews.find<View>(this, R.id.vwConditionsContainer)
val Fragment.vwCallMerchantContainer get() = FragmentViews.find<View>(this, R.id.vwCallMerchantContainer)
val Fragment.vwDirectionContainer get() = FragmentViews.find<View>(this, R.id.vwDirectionContainer)
val Fragment.vwMenuButtonContainer get() = FragmentViews.find<View>(this, R.id.vwMenuButtonContainer)
val Fragment.btnShare get() = FragmentViews.find<View>(this, R.id.btnShare)
val Fragment.vwCouponStartDateContainer get() = FragmentViews.find<View>(this, R.id.vwCouponStartDateContainer)
val Fragment.vwCouponEndDateContainer get() = FragmentViews.find<View>(this, R.id.vwCouponEndDateContainer)
