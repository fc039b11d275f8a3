/*
 * Ties DiscountFragment to BasePresenter through a weak reference and adds no state of its own.
 */
package app.deal2

import app.ui.BasePresenter
import java.lang.ref.WeakReference

class DiscountViewModel(val view: WeakReference<DiscountFragment>) :
    BasePresenter()
