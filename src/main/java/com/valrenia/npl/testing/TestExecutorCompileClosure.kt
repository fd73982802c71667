/*
 * Hands the in-memory transaction manager it was built with to anyone needing a
 * TransactionManager.
 */
package com.valrenia.npl.testing

import com.valrenia.platform.storage.TransactionManager
import com.valrenia.platform.storage.nonpersistent.MemoryTransactionManager

internal class TestExecutorCompileClosure(
    private val txManager: MemoryTransactionManager,
) : () -> TransactionManager {
    override fun invoke(): TransactionManager = txManager
}
