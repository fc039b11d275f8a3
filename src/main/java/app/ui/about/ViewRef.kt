/*
 * Pairs a weak reference to the about screen with the presenter base type.
 */
package app.ui.about

import app.ui.BasePresenter
import java.lang.ref.WeakReference

class ViewRef(val view: WeakReference<AboutFragment>) : BasePresenter()
