/*
 * Compiles one NPL package, provisions it into a plugin kernel, and then drives it in two ways: a
 * direct function run committed through a runtime transaction, and a debug session controlled
 * through breakpoints and an event stream. The compiled result is shared by every step. Function
 * prototypes are looked up in it by simple name, and its urlToPackageFile and debugger root
 * package are used to address source lines and evaluation scopes. Provisioning in init has to be
 * committed before either test reads the kernel.
 */
package com.valrenia.npl.lang.runtime.plugin

import com.valrenia.npl.lang.CompileSuccess
import com.valrenia.npl.lang.CompilerConfiguration
import com.valrenia.npl.lang.FunctionProto
import com.valrenia.npl.lang.FunctionType
import com.valrenia.npl.lang.Location
import com.valrenia.npl.lang.Migrate
import com.valrenia.npl.lang.MultiAgent
import com.valrenia.npl.lang.NumberValue
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.runtime.SessionConfiguration
import com.valrenia.platform.storage.nonpersistent.MemoryTransaction
import com.valrenia.platform.storage.nonpersistent.provisionCompiledSources
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PluginRuntimeTest {
    /**
     * The source is given a file location in a fresh temporary directory. The debugger test looks
     * that location up in urlToPackageFile to place its breakpoint.
     */
    private val source = Source.create(
        """
        package ide;

        protocol[owner] Box(var n: Number) {
            initial state open;
        }

        function total(n: Number) returns Number {
            var doubled = n * 2;
            var result = doubled + 1;
            return result;
        };

        function store(n: Number) returns Number {
            Box['alice'](n);
            return n;
        };
        """.trimIndent(),
        Files.createTempDirectory("ide").resolve("ide/Total.npl"),
    )
    /**
     * The cast throws if compilation fails, so every test in the class fails at construction.
     */
    private val compiled = PluginSourceLoader.compileSources(listOf(source), tag = null) as CompileSuccess
    private val kernel = PluginKernel()

    /**
     * Picks the one function prototype whose simple name matches; single throws if there is none
     * or more than one.
     */
    private fun function(name: String) = compiled.prototypes.fromSources.filterIsInstance<FunctionProto>()
        .single { (it.actualType as FunctionType).simpleName() == name }

    /**
     * Under JUnit's default per-method lifecycle, each test gets its own kernel, provisioned with
     * the compiled sources and committed here before the test body runs.
     */
    init {
        val tx = MemoryTransaction()
        provisionCompiledSources(kernel, tx, Migrate(kernel.time, emptyList(), "test"), listOf(source), compiled, true)
        tx.commit()
    }

    @Test
    fun `a function run and committed through PluginRuntimeTransaction leaves its protocol in the kernel`() {
        val tx = MemoryTransaction()
        val runtime = PluginRuntimeTransaction.create(tx, kernel, MultiAgent.SYSTEM, SessionConfiguration())
        // store returns its argument, 7, and creates a Box for alice as a side effect.
        assertEquals(NumberValue(7), runtime.runFunction(function("store"), listOf(NumberValue(7))))
        // The runtime commits into tx first, and tx is committed afterwards. Only then does a new
        // transaction see the result.
        runtime.commit()
        tx.commit()
        // A fresh transaction reads only committed data. Exactly one protocol state is expected,
        // the Box created by store.
        assertEquals(1L, kernel.getStatesBy(MemoryTransaction()).count())
    }

    @Test
    fun `the debugger stops at a breakpoint, shows locals, evaluates in the frame and runs to the end`() {
        val configuration = CompilerConfiguration(null, false)
        val session = DebugSession.startFunction(
            MemoryTransaction(), kernel, SessionConfiguration(), configuration, function("total"), listOf(NumberValue(5)),
        )
        val events = LinkedBlockingQueue<DebuggerEvent>()
        // Events are queued as they arrive, so the test can read them in order from its own
        // thread.
        session.eventFlux().subscribe { events.add(it) }
        // poll gives null after ten seconds without an event, so a missing event fails the cast or
        // comparison below instead of hanging.
        fun next() = events.poll(10, TimeUnit.SECONDS)

        // The session reports a pause first, before any code has run, and the breakpoint is added
        // only after that.
        assertTrue(next() is DebuggerPaused)
        session.addBreakpoint(Location(compiled.urlToPackageFile.getValue(source.location), 9))
        session.resume()
        val paused = next() as DebuggerPaused
        assertEquals(9, paused.stackTrace.first().location.line)
        // localVariables and evaluate take the last index of stackTrace, while the paused line
        // above was read from the first entry.
        val frame = paused.stackTrace.size - 1
        assertEquals(NumberValue(10), session.localVariables(frame).getOrNull()?.get("doubled"))
        // The expression is compiled against the debugger's root package and evaluated in the
        // paused frame: doubled * 10 gives 100.
        assertEquals(NumberValue(100), session.evaluate(Source.create("package ide;\ndoubled * 10;"), frame, compiled.debugger.rootPackage).getOrNull())
        // A syntax error in the evaluated text comes back as a Left instead of a thrown exception.
        assertTrue(session.evaluate(Source.create("package ide;\ndoubled +;"), frame, compiled.debugger.rootPackage).isLeft())
        session.resume()
        // After resuming, total finishes with doubled + 1 = 11.
        assertEquals(DebuggerSuccess(NumberValue(11)), next())
        session.close()
    }
}
