/*
 * Two lookups by id, repeated on each read and null while the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_webview

import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.DalvaDex.Obranor.R
import kotlinx.android.synthetic.main.FragmentViews

val Fragment.webView get() = FragmentViews.find<WebView>(this, R.id.webView)
val Fragment.tvTitleFragmentDeal get() = FragmentViews.find<TextView>(this, R.id.tvTitleFragmentDeal)
