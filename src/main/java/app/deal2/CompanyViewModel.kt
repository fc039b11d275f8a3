/*
 * Holds the company and category id that CompanyMapFragment reads while building its map and
 * details.
 */
package app.deal2

import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JCompany
import java.lang.ref.WeakReference

class CompanyViewModel(val view: WeakReference<CompanyMapFragment>) : BasePresenter() {
    lateinit var company: JCompany
    var categoryId: Int = -1
}
