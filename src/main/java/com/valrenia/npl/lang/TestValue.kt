/*
 * Keeps protocol states for a test run. At construction it takes a snapshot of every protocol the
 * context can read, and loadProtocol answers from that snapshot. States registered during the test
 * are collected under unique keys. persistStoredProtocols then offers each collected state to the
 * context's store function and passes only the accepted ones to the caller's callback. Listener
 * receives progress events for compilation and testing.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.EvaluationException
import com.valrenia.npl.lang.runtime.MigrationTestKeyConflictException

class TestValue(val listener: Listener, val context: Context = DefaultContext()) : Value() {
    /**
     * The snapshot is read once, so states the context stores later are not visible through
     * loadProtocol.
     */
    private val persistedProtocols: Map<String, ProtocolState> =
        mutableMapOf<String, ProtocolState>().apply {
            putAll(context.readAllProtocols())
        }
    /**
     * Each key may be registered only once per TestValue instance.
     */
    private val storedProtocolStates: MutableMap<String, ProtocolState> = mutableMapOf()

    override val type: TypeInstanceRef = TypeRef.testValue

    fun loadProtocol(key: String): ProtocolState? {
        return persistedProtocols[key]
    }

    fun storeProtocol(
        key: String,
        state: ProtocolState,
    ) {
        // putIfAbsent returns the earlier value on a duplicate key, so the first registered state
        // is kept and the exception is thrown.
        if (storedProtocolStates.putIfAbsent(key, state) != null) {
            throw MigrationTestKeyConflictException("'$key' is already registered in current test set.")
        }
    }

    /**
     * With DefaultContext, storeProtocols rejects every entry, so the callback receives an empty
     * list.
     */
    fun persistStoredProtocols(persist: (List<ProtocolState>) -> Unit) {
        persist(
            storedProtocolStates
                .filter { (k, v) -> context.storeProtocols(k, v) }
                .values.toList(),
        )
    }

    override fun valuesInside(): List<Value> = emptyList()

    interface Listener {
        fun compilationStarted()

        fun compilationFinished()

        fun compilationError(exception: CompileErrorException)

        fun testingStarted()

        fun testingFinished()

        fun testSuiteStarted(name: String)

        fun testSuiteFinished()

        fun testStarted(name: String)

        fun testStepSuccess(message: String)

        fun testSuccessful()

        fun testFailed(exception: EvaluationException)

        fun debug(text: String)

        fun error(text: String)

        @Deprecated("No substitute")
        fun setPlan(testCount: Int)
    }

    interface Context {
        val storeProtocols: (String, ProtocolState) -> Boolean
        val readAllProtocols: () -> Map<String, ProtocolState>
    }

    data class DefaultContext(
        override val storeProtocols: (String, ProtocolState) -> Boolean = { _, _ -> false },
        override val readAllProtocols: () -> Map<String, ProtocolState> = { emptyMap() },
    ) : Context
}
