/*
 * Presenter that reaches its AccountFragment only through a WeakReference, which does not stop the
 * fragment from being garbage collected.
 */
package app.account

import app.ui.BasePresenter
import java.lang.ref.WeakReference

class WeakViewHolder(val viewRef: WeakReference<AccountFragment>) : BasePresenter()
