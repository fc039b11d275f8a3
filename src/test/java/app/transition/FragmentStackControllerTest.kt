/*
 * Builds a FragmentStackController on a bare FragmentActivity with three tabs, starting on tab 2,
 * and checks push, pop, tab switching and clearing. Fragment transactions are applied only when
 * the main looper is idled, so each test idles before reading isAdded or isDetached. Stack sizes,
 * by contrast, are read straight after push.
 */
package app.transition

import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The tab stacks MainActivity stands on: push, back, switching tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FragmentStackControllerTest {
    private lateinit var controller: FragmentStackController
    /**
     * Filled by createFragment and keyed by tab index, so a test can reach a tab's root even
     * though the controller makes it.
     */
    private val roots = HashMap<Int, Fragment>()

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = 4242 })
        controller = FragmentStackController(activity.supportFragmentManager, 4242)
        controller.setListener(object : FragmentStackController.Listener {
            override fun getTabCount() = 3
            override fun createFragment(index: Int) = Fragment().also { roots[index] = it }
        })
        // Starts on tab 2 with no saved state.
        controller.init(2, null)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * isAdded alone is not enough, since a fragment can stay added while it is detached.
     */
    private fun shown(f: Fragment) = f.isAdded && !f.isDetached

    @Test
    fun pushShowsTheNewTopAndBackReturnsToTheOneBelow() {
        val top = Fragment()
        controller.push(top)
        idle()
        assertEquals(2, controller.stack!!.size)
        assertTrue(shown(top))
        assertFalse(shown(roots[2]!!))

        controller.pop()
        idle()
        assertEquals(1, controller.stack!!.size)
        assertFalse(top.isAdded)
        assertTrue(shown(roots[2]!!))

        // Popping when only the root is left keeps the root, so the stack does not become empty.
        controller.pop()
        idle()
        assertEquals(listOf(roots[2]), controller.stack!!.toList())
    }

    @Test
    fun switchingTabsKeepsEachStack() {
        val top = Fragment()
        controller.push(top)
        // The switch comes before any idle, so the push and the switch are applied in the same
        // looper run.
        controller.switchTo(0)
        idle()
        assertEquals(0, controller.currentIndex)
        assertTrue(shown(roots[0]!!))
        assertFalse(shown(top))

        controller.switchTo(2)
        idle()
        assertSame(top, controller.stack!!.peek())
        assertTrue(shown(top))
        assertEquals(2, controller.stackAt(2)!!.size)
    }

    @Test
    fun clearBackStackAndPushRootLeaveOneFragment() {
        controller.push(Fragment())
        controller.push(Fragment())
        // Clearing what stack returns leaves the controller's own stack at 3, which shows the
        // getter hands out a separate collection.
        controller.stack!!.clear()
        assertEquals(3, controller.stack!!.size)

        controller.clearBackStack()
        idle()
        assertEquals(listOf(roots[2]), controller.stack!!.toList())

        val newRoot = Fragment()
        controller.pushRoot(newRoot)
        idle()
        assertEquals(listOf(newRoot), controller.stack!!.toList())
        assertTrue(shown(newRoot))
        // pushRoot replaces the old root rather than covering it, so the former root is no longer
        // added at all.
        assertFalse(roots[2]!!.isAdded)
    }
}
