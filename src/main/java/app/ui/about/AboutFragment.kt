/*
 * Shows the app's about screen. onCreateView inflates the layout, and onViewCreated then fills in
 * the version label, raises the items container and wires each row to an action. Five rows open a
 * fixed page in a WebViewFragment pushed onto the screen stack. One row sends the user to a store
 * app to rate the app, and one opens a mail chooser with a prefilled bug report. The view fields
 * come from the synthetic layout import, so showAppVersion and the listener setup only work after
 * the view exists.
 */
package app.ui.about

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.AppUtils
import app.ui.BaseScreenFragment
import app.util.dpToPx
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import androidx.core.view.ViewCompat
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.fragment_about.*
import webview.WebViewFragment

class AboutFragment : BaseScreenFragment() {

    /**
     * Presenter wrapper holding this fragment only through a WeakReference, so the wrapper alone
     * does not keep the fragment from being collected.
     */
    private val viewRef = ViewRef(WeakReference(this))

    /**
     * Builds the arguments for the web page screen and pushes it. Every about row that links to a
     * page goes through here.
     */
    fun openWebPage(url: String, title: String) {

        val webViewFragment =
            WebViewFragment()
        val bundle = Bundle()
        bundle.putString("url", url)
        // The title's key is the text of the R.string.title resource, not a literal, so the
        // reading side must look it up with the same resource.
        bundle.putString(getString(R.string.title), title)
        webViewFragment.arguments = bundle
        pushFragment(webViewFragment, true)

    }

    fun showAppVersion() {
        // Joins the fixed label, which already ends in a space, with the version name turned into
        // Persian digits, giving label, two spaces, then the version.
        tvAppVersion.text = String.format(
            "%s %s",
            "نسخه اپلیکیشن : ",
           toPersianDigits( AppUtils.getVersionName(requireContext())))
    }

    fun rateApp() {
        // ACTION_EDIT with a store details URI for this app's package opens the rating page inside
        // the store app.
        val intent = Intent(Intent.ACTION_EDIT)
        // The installer is queried, but the rating page always opens in Bazaar
        this@AboutFragment.context?.packageManager?.getInstallerPackageName("com.DalvaDex.Obranor")
        intent.data =
            Uri.parse(
                "bazaar://details?id=" + this@AboutFragment.activity?.packageName
            )
        // Limits resolution to that single store package; if it is not installed, startActivity
        // throws ActivityNotFoundException.
        intent.setPackage("com.farsitel.bazaar")
        activity?.startActivity(intent)
    }

    /**
     * Prefills a mail with a fixed recipient, the version in the subject, and the device and
     * Android release in the body, then lets the user pick a mail app.
     */
    fun sendBugReport() {
        val emailIntent = Intent(Intent.ACTION_SEND)
        val versionName: String = AppUtils.getVersionName(requireActivity())
        emailIntent.type = "plain/text"
        emailIntent.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf("bugs@shopway.example")
        )
        emailIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            "Shopway Android app version: $versionName bug report"
        )
        emailIntent.putExtra(
            Intent.EXTRA_TEXT,
            "\n*******\n[Shopway Android app - version: " + versionName + "]" +
                    "\nDevice: " + Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL + "-" + Build.PRODUCT +
                    "\nAndroid: " + Build.VERSION.RELEASE
        )
        startActivity(Intent.createChooser(emailIntent, "گزارش اشکال در برنامه"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showAppVersion()
        // Converts 2 dp to pixels for this screen's density before setting it as elevation in
        // pixels.
        ViewCompat.setElevation(vwItemsContainer, dpToPx(2,view.context).toFloat())
        backBtn.setOnClickListener {
            goBack()
        }
        // Each page row reads its title from resources and opens a fixed page whose URL carries an
        // app query flag.
        aboutUsConstraint.setOnClickListener {
            val title = getString(R.string.about_about_obranor)
            openWebPage("https://shopway.example/page/about?app", title)
        }
        contactUsConstraint.setOnClickListener {
            val title = getString(R.string.about_contact_us)
            openWebPage("https://shopway.example/contactus?app", title)
        }
        termsConstraint.setOnClickListener {
            val title = getString(R.string.about_term_of_use)
            openWebPage("https://shopway.example/page/term-and-conditions?app", title)
        }
        businessConstraint.setOnClickListener {
            val title = getString(R.string.about_for_business)
            openWebPage("https://shopway.example/page/obranor-for-your-biz?app", title)
        }
        faqConstraint.setOnClickListener {
            val title = getString(R.string.about_faq)
            openWebPage("https://shopway.example/page/faq?app", title)
        }
        rateConstraint.setOnClickListener {
            rateApp()
        }
        bugReportConstraint.setOnClickListener {
            sendBugReport()
        }
    }

    /**
     * Passes false for attachToRoot because the fragment machinery attaches the returned view to
     * the container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(
            R.layout.fragment_about,
            container,
            false
        )

    /**
     * Adds nothing beyond the superclass teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
