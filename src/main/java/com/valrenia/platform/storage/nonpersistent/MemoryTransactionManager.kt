/*
 * Runs a block inside a fresh MemoryTransaction. If the block throws, the transaction is rolled
 * back and the exception rethrown; it is committed only after the block returns normally.
 */
package com.valrenia.platform.storage.nonpersistent

import com.valrenia.platform.storage.Transaction
import com.valrenia.platform.storage.TransactionManager

class MemoryTransactionManager : TransactionManager {
    override fun <T> run(block: (Transaction) -> T): T {
        val tx = MemoryTransaction()
        val result = try {
            block(tx)
        } catch (e: Throwable) {
            tx.rollback()
            throw e
        }
        tx.commit()
        return result
    }
}
