/*
 * Presenter for the gift form; it stores nothing and defines no behaviour.
 */
package address

import app.ui.BasePresenter
import java.lang.ref.WeakReference

class GiftToPresenter(view: WeakReference<GiftToFragment>) : BasePresenter() {

}
