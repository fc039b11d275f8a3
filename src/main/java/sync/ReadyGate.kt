package sync

/**
 * Keys that become ready one by one. An action waits for its key, or for every key when it names none, and runs
 * once, at once if that is already so.
 */
class ReadyGate(keys: List<String>) {
    private val ready = keys.associateWith { false }.toMutableMap()
    private val waiting = mutableListOf<Pair<String?, () -> Unit>>()

    @Synchronized
    fun markReady(key: String) {
        ready[key] = true
        val due = waiting.filter { isReady(it.first) }
        waiting.removeAll(due)
        due.forEach { it.second() }
    }

    @Synchronized
    fun whenReady(key: String?, todo: () -> Unit) {
        if (isReady(key)) todo() else waiting.add(key to todo)
    }

    private fun isReady(key: String?) = if (key == null) ready.values.all { it } else ready[key] == true
}
