/*
 * Loads a URL from the arguments in a WebView with JavaScript enabled, tags it with an app query
 * marker and keeps in-page navigation inside the view. Links with the app's own scheme go to the
 * system as a view intent. The toolbar title comes either from the page or from an argument. A
 * zoom flag read from the arguments turns on the zoom and wide-viewport settings.
 */
package webview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.BaseScreenFragment
import com.DalvaDex.Obranor.R
import kotlinx.android.synthetic.main.fragment_webview.*

class WebViewFragment : BaseScreenFragment() {

    private var title: String = ""
    private var url: String? = ""
    private var zoomEnabled = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireArguments().apply {
            // The argument key comes from a string resource, and a missing flag reads as false.
            zoomEnabled = getBoolean(context?.getString(R.string.ARG_ZOOM_ENABLED))
        }

        if (requireArguments().getString("url") != null) {
            url = requireArguments().getString("url")

            // Append the "app" query marker unless the URL already has it
            if (!url.isNullOrEmpty() && !url!!.contains("?app"))
                // A URL with no query gets ?app appended, while one already ending in ?a=1 becomes
                // ?a=1&app.
                url += if (url!!.contains("?")) "&app" else "?app"
        } else
            goBack()

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                // App deep links go to the system, everything else stays in the web view
                if (!url.startsWith("obranor://"))
                    view.loadUrl(url)
                else
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

                // Returning true stops the WebView from loading the URL itself; the loadUrl above
                // does that for ordinary links.
                return true
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                tvTitleFragmentDeal?.let {
                    // With zoom enabled the argument title always wins, even over a non-empty page
                    // title.
                    it.text = if (view?.title.isNullOrEmpty() || zoomEnabled) {
                        arguments!!.getString(context?.getString(R.string.ARG_INTENT_PAGE_TITLE))
                    } else {
                        view?.title
                    }
                }
            }
        }

        //Set up web view
        webView.settings.javaScriptEnabled = true

        applyZoomSettings()

        webView.loadUrl(url ?: "")
    }

    private fun applyZoomSettings() {
        // Without the flag the WebView keeps its default settings.
        if (!zoomEnabled)
            return

        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_webview, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
