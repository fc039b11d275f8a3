package app.transition

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.navigation.FragNavPopHandler
import java.util.Stack

/**
 * One stack of fragments per tab, shown in [containerId]. Only the top fragment of the current
 * tab is attached; the others stay detached until their tab is shown again. Each change is carried
 * out before the call returns. [stack] and [stackAt]
 * hand out copies, so changing them changes nothing here.
 */
class FragmentStackController(private val fragmentManager: FragmentManager, private val containerId: Int) :
    IndexResolver {

    interface Listener {
        fun getTabCount(): Int
        fun createFragment(index: Int): Fragment
    }

    private var listener: Listener? = null
    private val stacks = ArrayList<Stack<Fragment>>()
    private val popHandler = FragNavPopHandler(this)
    private var tagCount = 0

    var currentIndex: Int = -1
        private set

    val stack: Stack<Fragment>?
        get() = stackAt(currentIndex)

    val isEmpty: Boolean
        get() = stacks.getOrNull(currentIndex).isNullOrEmpty()

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun stackAt(index: Int): Stack<Fragment>? =
        stacks.getOrNull(index)?.let { Stack<Fragment>().apply { addAll(it) } }

    /**
     * Without a saved state the tab at [index] is shown with its root fragment. With one, the
     * stacks are rebuilt from the fragments the FragmentManager restored.
     */
    fun init(index: Int, savedInstanceState: Bundle?) {
        stacks.clear()
        repeat(listener!!.getTabCount()) { stacks.add(Stack()) }
        if (savedInstanceState == null) {
            switchTo(index)
        } else {
            tagCount = savedInstanceState.getInt(KEY_TAG_COUNT)
            stacks.forEachIndexed { i, s ->
                savedInstanceState.getStringArrayList(KEY_STACK + i)?.forEach { tag ->
                    fragmentManager.findFragmentByTag(tag)?.let { s.push(it) }
                }
            }
            currentIndex = savedInstanceState.getInt(KEY_INDEX, index)
            popHandler.onRestoreState(savedInstanceState)
        }
    }

    fun saveState(outState: Bundle) {
        outState.putInt(KEY_INDEX, currentIndex)
        outState.putInt(KEY_TAG_COUNT, tagCount)
        stacks.forEachIndexed { i, s -> outState.putStringArrayList(KEY_STACK + i, ArrayList(s.map { it.tag })) }
        popHandler.onSaveInstanceState(outState)
    }

    /**
     * Shows the top of the tab's stack, creating its root fragment the first time.
     */
    fun switchTo(index: Int) {
        val ft = begin(null)
        stacks.getOrNull(currentIndex)?.lastOrNull()?.let { ft.detach(it) }
        currentIndex = index
        val s = stacks[index]
        if (s.isEmpty()) add(ft, s, listener!!.createFragment(index)) else ft.attach(s.peek())
        commit(ft)
        popHandler.onTabSelected(index)
    }

    fun push(fragment: Fragment, options: TransitionOptions? = null) {
        val s = stacks[currentIndex]
        val ft = begin(options)
        s.lastOrNull()?.let { ft.detach(it) }
        add(ft, s, fragment)
        commit(ft)
    }

    /**
     * Pops the top fragment of the current tab; the root fragment is never popped.
     */
    fun pop(options: TransitionOptions? = null): Boolean = popHandler.popFragments(1, options)

    /**
     * Pops up to [maxCount] fragments above the root of the current tab and returns how many went.
     */
    override fun popFragments(maxCount: Int, options: TransitionOptions?): Int {
        val s = stacks.getOrNull(currentIndex) ?: return 0
        val count = minOf(maxCount, s.size - 1)
        if (count <= 0) return 0
        val ft = begin(options)
        repeat(count) { ft.remove(s.pop()) }
        ft.attach(s.peek())
        commit(ft)
        return count
    }

    /**
     * Leaves only the root fragment on the current tab.
     */
    fun clearBackStack() {
        popFragments(Int.MAX_VALUE, null)
    }

    /**
     * Removes every fragment of the current tab and makes [fragment] its new root.
     */
    fun pushRoot(fragment: Fragment) {
        val s = stacks[currentIndex]
        val ft = begin(null)
        while (s.isNotEmpty()) ft.remove(s.pop())
        add(ft, s, fragment)
        commit(ft)
    }

    private fun add(ft: FragmentTransaction, s: Stack<Fragment>, fragment: Fragment) {
        ft.add(containerId, fragment, fragment.javaClass.name + tagCount++)
        s.push(fragment)
    }

    private fun commit(ft: FragmentTransaction) {
        ft.commit()
        fragmentManager.executePendingTransactions()
    }

    private fun begin(options: TransitionOptions?): FragmentTransaction {
        val ft = fragmentManager.beginTransaction()
        options?.let {
            ft.setCustomAnimations(it.enterAnim, it.exitAnim, it.popEnterAnim, it.popExitAnim)
            it.sharedElements.forEach { pair -> ft.addSharedElement(pair.first, pair.second) }
        }
        return ft
    }

    companion object {
        private const val KEY_INDEX = "FragmentStackController.index"
        private const val KEY_TAG_COUNT = "FragmentStackController.tagCount"
        private const val KEY_STACK = "FragmentStackController.stack"
    }
}
