package com.valrenia.platform.storage

interface TransactionManager {
    /**
     * Runs [block] in a new transaction, which is committed when the block returns and rolled back when it throws.
     */
    fun <T> run(block: (Transaction) -> T): T
}
