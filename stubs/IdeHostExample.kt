/*
 * STAND-IN for the IDE host (an IDE plugin / language server, not part of this project). It does the host's part of
 * the plugin runtime API and no more: compiles a small NPL package, provisions it into a PluginKernel, runs a function
 * through PluginRuntimeTransaction and commits, then debugs the same function: breakpoint, resume, step, locals,
 * evaluate in a frame, resume to the end.
 * Run: java -cp target/npl-test.jar com.valrenia.stubs.IdeHostExampleKt
 */
package com.valrenia.stubs

import com.valrenia.npl.lang.CompileSuccess
import com.valrenia.npl.lang.CompilerConfiguration
import com.valrenia.npl.lang.CompilerFlag
import com.valrenia.npl.lang.FunctionProto
import com.valrenia.npl.lang.FunctionType
import com.valrenia.npl.lang.Location
import com.valrenia.npl.lang.Migrate
import com.valrenia.npl.lang.MultiAgent
import com.valrenia.npl.lang.NumberValue
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.runtime.SessionConfiguration
import com.valrenia.npl.lang.runtime.plugin.DebugSession
import com.valrenia.npl.lang.runtime.plugin.DebuggerEvent
import com.valrenia.npl.lang.runtime.plugin.DebuggerPaused
import com.valrenia.npl.lang.runtime.plugin.PluginKernel
import com.valrenia.npl.lang.runtime.plugin.PluginRuntimeTransaction
import com.valrenia.npl.lang.runtime.plugin.PluginSourceLoader
import com.valrenia.platform.storage.nonpersistent.MemoryTransaction
import com.valrenia.platform.storage.nonpersistent.provisionCompiledSources
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

private const val NPL = """package ide;

function total(n: Number) returns Number {
    var doubled = n * 2;
    var result = doubled + 1;
    return result;
};
"""

fun main() {
    val source = Source.create(NPL, Files.createTempDirectory("ide").resolve("ide/Total.npl"))
    val compiled = PluginSourceLoader.compileSources(listOf(source), tag = null) as CompileSuccess
    val total = compiled.prototypes.fromSources.filterIsInstance<FunctionProto>()
        .single { (it.actualType as FunctionType).simpleName() == "total" }

    val kernel = PluginKernel()
    kernel.getErrorFlux().subscribe { println("kernel error: $it") }
    val tx = MemoryTransaction()
    provisionCompiledSources(kernel, tx, Migrate(kernel.time, emptyList(), "IDE"), listOf(source), compiled, true)
    val runtimeTx = PluginRuntimeTransaction.create(tx, kernel, MultiAgent.SYSTEM, SessionConfiguration())
    println("total(20) = ${runtimeTx.runFunction(total, listOf(NumberValue(20)))}")
    runtimeTx.commit()
    tx.commit()

    val configuration = CompilerConfiguration(null, flags = setOf(CompilerFlag.PUBLIC_FIELDS, CompilerFlag.PUBLIC_METHODS))
    val events = LinkedBlockingQueue<DebuggerEvent>()
    val session = DebugSession.startFunction(
        MemoryTransaction(), kernel, SessionConfiguration(), configuration, total, listOf(NumberValue(5)),
    )
    session.eventFlux().subscribe { events.add(it) }
    fun next() = checkNotNull(events.poll(10, TimeUnit.SECONDS)) { "no debugger event" }.also { println(it) }

    next() // paused before the first line
    session.addBreakpoint(Location(compiled.urlToPackageFile.getValue(source.location), 5))
    session.resume()
    next() // the breakpoint on line 5
    session.stepOver()
    val paused = next() as DebuggerPaused
    val frameId = paused.stackTrace.size - 1
    println("locals: ${session.localVariables(frameId)}")
    println("evaluate doubled * 10: ${session.evaluate(Source.create("package ide;\ndoubled * 10;"), frameId, compiled.debugger.rootPackage)}")
    println("evaluate doubled +: ${session.evaluate(Source.create("package ide;\ndoubled +;"), frameId, compiled.debugger.rootPackage)}")
    session.resume()
    next() // DebuggerSuccess
    session.close()
}
