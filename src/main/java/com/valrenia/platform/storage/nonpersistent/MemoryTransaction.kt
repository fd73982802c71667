package com.valrenia.platform.storage.nonpersistent

import com.valrenia.platform.storage.Transaction

/**
 * A transaction over in-memory stores. Each store keeps its uncommitted writes here, under its own key, and applies
 * them when the transaction commits.
 */
class MemoryTransaction : Transaction {
    private val pending = LinkedHashMap<Any, () -> Unit>()
    private val writes = HashMap<Any, Any>()

    @Suppress("UNCHECKED_CAST")
    internal fun <T : Any> writes(store: Any, create: () -> T, apply: (T) -> Unit): T =
        writes.getOrPut(store) {
            create().also { pending[store] = { apply(it) } }
        } as T

    override fun commit() {
        pending.values.forEach { it() }
        clear()
    }

    override fun rollback() {
        clear()
    }

    private fun clear() {
        pending.clear()
        writes.clear()
    }
}
