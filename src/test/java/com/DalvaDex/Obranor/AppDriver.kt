package com.DalvaDex.Obranor

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.common.UserPreferences
import com.android.volley.CacheDispatcher
import com.android.volley.NetworkDispatcher
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Runs the app the way its host does: the launcher (or a link) resolved through the manifest, then every activity it starts. */
object AppDriver {
    val app get() = RuntimeEnvironment.getApplication()

    /** Intents the app started that none of its activities takes (a browser page ...), oldest first; emptied by launch. */
    val outside = ArrayList<Intent>()

    /** The launcher activity of the manifest, or the activity that takes [link] as a browser or a notification would open it; [cityId]: a city chosen at an earlier start. */
    fun launch(link: String? = null, cityId: Int? = null): Activity {
        cityId?.let { UserPreferences(app).setSelectedCityId(it) }
        outside.clear()
        val intent = if (link == null) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        else Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName)
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return start(intent.setClassName(app, info.name))
    }

    /** The activities started in this test, so that [finish] can close them. */
    private val controllers = ArrayList<ActivityController<Activity>>()

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).also { controllers += it }.setup().visible().get()

    /**
     * Ends the test's app as its process would end (called by [TestApplication] when a test ends): its calls in flight
     * answer, its screens close (their timers stop), and what closing them started is done too. Robolectric keeps one
     * main looper and the static event bus for all tests of the JVM, so work left running would land on the next test's
     * screens, and a sticky event would reach them as if posted there; a new process starts with none.
     */
    fun finish() {
        awaitIdle()
        controllers.asReversed().forEach { it.close() }
        controllers.clear()
        awaitIdle()
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * Runs the main looper until it has nothing due and no other thread has work of the app: none runs code outside the
     * JDK and the test runner, and no Volley dispatcher has a request waiting. Both are looked at twice in that order, so
     * a request handed from a queue to a thread, or from a thread to a queue, between two looks is still seen.
     */
    private fun awaitIdle() {
        val main = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            val busy = (1..2).flatMap { queued() + running() }
            if (busy.isEmpty() && main.isIdle) return
            if (System.currentTimeMillis() > end) throw AssertionError("the app still works after the test: $busy")
            main.idle()
            Thread.sleep(20)
        }
    }

    private fun threads(): List<Thread> {
        val all = generateSequence(Thread.currentThread().threadGroup) { it.parent }.last()
        return Array<Thread?>(all.activeCount() + 100) { null }.also { all.enumerate(it) }.filterNotNull()
    }

    private fun running() = threads().filter { t ->
        t !== Thread.currentThread() && (t.state == Thread.State.RUNNABLE || t.state == Thread.State.BLOCKED) &&
            t.stackTrace.any { f -> listOf("java.", "jdk.", "sun.", "org.apache.maven.").none { f.className.startsWith(it) } }
    }.map { it.name }

    private fun queued() = threads().filter { t ->
        val queue = when (t) { is CacheDispatcher -> "mCacheQueue"; is NetworkDispatcher -> "mQueue"; else -> return@filter false }
        ReflectionHelpers.getField<Collection<*>>(t, queue).isNotEmpty()
    }.map { it.name }

    /** Lets posted work and network answers run for up to [ms]; follows activities that the app starts. */
    fun settle(first: Activity, ms: Long = 4000, until: (Activity) -> Boolean = { false }): Activity {
        var current = first
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            showDrawables(current.window.decorView)
            val next = shadowOf(app).nextStartedActivity
            // a link without a component goes to the app's activity that takes it, as Android resolves it
            val inApp = next?.component ?: next?.let { app.packageManager.resolveActivity(it, 0)?.activityInfo }?.let { ComponentName(it.packageName, it.name) }
            if (next != null && inApp?.packageName == app.packageName) current = start(next.setComponent(inApp)) else if (next != null) outside += next
            if (until(current)) break
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return current
    }

    /** A device shows the drawable of every shown image (a Lottie animation plays only then); Robolectric may leave it hidden. */
    private fun showDrawables(v: View) {
        if (v is ImageView && v.isShown && v.drawable?.isVisible == false) v.drawable.setVisible(true, false)
        if (v is ViewGroup) for (i in 0 until v.childCount) showDrawables(v.getChildAt(i))
    }

    /** Taps the shown view whose text is [text] (or its nearest parent that takes taps), on the screen or on a dialog over it. */
    fun click(activity: Activity, text: String) {
        fun find(v: View): View? {
            if (!v.isShown) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        val view = (dialog()?.window?.decorView?.let { find(it) } ?: find(activity.window.decorView))
            ?: throw AssertionError("no '$text' on " + texts(activity))
        generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable }?.performClick() ?: view.performClick()
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Texts shown on the activity's screen and on a dialog over it. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        dialog()?.window?.decorView?.let { walk(it) }
        return out
    }

    /** Taps the shown view [id] ([index] among those that share it) and lets the app answer. */
    fun tap(activity: Activity, id: Int, index: Int = 0): Activity = settle(activity.also { views(it, id)[index].performClick() }, 3000)

    /** Whether a text the activity shows (or a dialog over it) holds [text]. */
    fun hasText(activity: Activity, text: String) = texts(activity).any { text in it }

    /** Fails unless each of [text] is held by a text the activity shows. */
    fun shows(activity: Activity, vararg text: String) =
        texts(activity).let { all -> assertTrue(all.toString(), text.all { t -> all.any { t in it } }) }

    /** Whether the activity shows a screen (fragment) of class [screen], not hidden. */
    fun shown(activity: Activity, screen: Class<*>) =
        activity is FragmentActivity && activity.supportFragmentManager.fragments.any { screen.isInstance(it) && it.isVisible }

    /** Hands [link] to the running [activity] as a new intent, the way a singleTask activity gets a link a page opens. */
    fun newIntent(activity: Activity, link: String): Activity {
        Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }
            .invoke(activity, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        return settle(activity, 5000)
    }

    /** The shown views with [id] on the activity's screen and on a dialog over it, in screen order. */
    fun views(activity: Activity, id: Int): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v.id == id) out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        dialog()?.window?.decorView?.let { walk(it) }
        return out
    }

    /** Draws the screen into a PNG (needs @GraphicsMode(NATIVE)). */
    fun screenshot(activity: Activity, file: File, w: Int = 480, h: Int = 854) {
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        for (v in listOfNotNull(activity.window.decorView, dialog()?.window?.decorView)) {
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
            v.layout(0, 0, w, h)
            v.draw(canvas)
        }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
