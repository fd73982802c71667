package com.valrenia.platform.storage

/**
 * A storage transaction. What is written through it becomes visible to later transactions on [commit] and is
 * dropped on [rollback].
 */
interface Transaction {
    fun commit()

    fun rollback()
}
