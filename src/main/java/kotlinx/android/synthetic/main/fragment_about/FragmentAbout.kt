/*
 * Exposes the views behind these ids to any Fragment, each found anew by id on every read, so
 * nothing is cached and each is null while the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_about

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.DalvaDex.Obranor.R
import kotlinx.android.synthetic.main.FragmentViews

/**
 * Typed TextView: the view under this id must be one, or using the value as a TextView fails with
 * a cast error.
 */
val Fragment.tvAppVersion get() = FragmentViews.find<TextView>(this, R.id.tvAppVersion)
val Fragment.vwItemsContainer get() = FragmentViews.find<View>(this, R.id.vwItemsContainer)
val Fragment.backBtn get() = FragmentViews.find<View>(this, R.id.backBtn)
val Fragment.aboutUsConstraint get() = FragmentViews.find<View>(this, R.id.aboutUsConstraint)
val Fragment.contactUsConstraint get() = FragmentViews.find<View>(this, R.id.contactUsConstraint)
val Fragment.termsConstraint get() = FragmentViews.find<View>(this, R.id.termsConstraint)
val Fragment.businessConstraint get() = FragmentViews.find<View>(this, R.id.businessConstraint)
val Fragment.faqConstraint get() = FragmentViews.find<View>(this, R.id.faqConstraint)
val Fragment.rateConstraint get() = FragmentViews.find<View>(this, R.id.rateConstraint)
val Fragment.bugReportConstraint get() = FragmentViews.find<View>(this, R.id.bugReportConstraint)
