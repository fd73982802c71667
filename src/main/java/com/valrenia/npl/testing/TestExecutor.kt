/*
 * Compiles test sources and runs the test functions it finds, reporting each stage to a
 * TestValue.Listener. The run overloads wrap their work in runWithListener and call compile, which
 * returns null after a compile error so nothing runs. Tests are then chosen per file, either by a
 * TestPlan or by the test annotation alone, and handed to runTests. Output carries suppliers for
 * the kernel and transaction manager plus the compiled prototypes keyed by source URL. runTests
 * runs each test in its own transactionManager.run call and persists stored protocols after the
 * last test.
 */
package com.valrenia.npl.testing

import com.google.common.collect.Multimap
import com.valrenia.npl.lang.CompileErrorException
import com.valrenia.npl.lang.CompileSuccess
import com.valrenia.npl.lang.CompilerConfiguration
import com.valrenia.npl.lang.EntryContainer
import com.valrenia.npl.lang.FunctionProto
import com.valrenia.npl.lang.FunctionType
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.TestValue
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.runtime.builtins.Builtins
import com.valrenia.npl.lang.runtime.plugin.PluginKernel
import com.valrenia.npl.testing.coverage.CoverageAnalyzer
import com.valrenia.npl.testing.coverage.NoCoverageAnalyzer
import com.valrenia.platform.storage.TransactionManager
import com.valrenia.platform.storage.nonpersistent.MemoryTransactionManager
import java.net.URL
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

object TestExecutor {

    fun run(
        listener: TestValue.Listener,
        sources: List<Source>,
        compilerConfiguration: CompilerConfiguration,
        analyzer: CoverageAnalyzer,
    ) {
        // Builds a plan with one default FilePlan per source location, then runs it through the
        // Output overload below.
        runWithListener(listener) {
            compile(listener, sources, compilerConfiguration)?.let {
                run(listener, it, TestPlan(sources.associate { s -> s.location to TestPlan.FilePlan() }), analyzer)
            }
        }
    }

    fun run(
        listener: TestValue.Listener,
        sources: List<Source>,
        compilerConfiguration: CompilerConfiguration,
        plan: TestPlan,
        analyzer: CoverageAnalyzer,
    ) {
        runWithListener(listener) {
            compile(listener, sources, compilerConfiguration)?.let {
                run(listener, it, plan, analyzer)
            }
        }
    }

    /**
     * One context is shared by all planned files, while output.kernel() and
     * output.transactionManager() are invoked again for each file that has tests.
     */
    fun run(
        listener: TestValue.Listener,
        output: Output,
        testPlan: TestPlan,
        analyzer: CoverageAnalyzer,
    ) {
        val ctx = TestValue.DefaultContext()
        // Guava's Multimap.get returns an empty collection for an unknown location, so a planned
        // file with no prototypes yields no tests and is only logged.
        testPlan.filePlans.forEach { (location, filePlan) ->
            val planned = output.protoMap[location].plannedTests(filePlan)
            if (planned.isEmpty()) {
                logger.debug(TestExecutorRunClosure1x1(location))
            } else {
                runTests(listener, location.file, planned, ctx, output.kernel(), output.transactionManager(), analyzer)
            }
        }
    }

    /**
     * Selects only annotated tests, so the test_ naming convention is ignored here, and reports
     * them all under one description. An empty selection throws IllegalStateException, which
     * runWithListener rethrows after testingFinished.
     */
    fun run(
        listener: TestValue.Listener,
        description: String,
        sources: List<Source>,
        compilerConfiguration: CompilerConfiguration,
        entries: EntryContainer,
        kernel: PluginKernel,
        context: TestValue.Context = TestValue.DefaultContext(),
        analyzer: CoverageAnalyzer = NoCoverageAnalyzer,
    ) {
        runWithListener(listener) {
            compile(listener, sources, compilerConfiguration, entries, kernel)?.let {
                runTests(
                    listener,
                    description,
                    it.protoMap.values().annotatedTests()
                        .ifEmpty { throw IllegalStateException("No tests found. Check if you have annotated your tests correctly") },
                    context,
                    it.kernel(),
                    it.transactionManager(),
                    analyzer,
                )
            }
        }
    }

    // testingFinished runs however the run ends; when the run failed too, its error is added to
    // that failure as suppressed.
    private fun runWithListener(listener: TestValue.Listener, block: () -> Unit) {
        var failure: Throwable? = null
        try {
            // testingStarted sits inside the try, so testingFinished is still called when
            // testingStarted itself throws.
            listener.testingStarted()
            block()
        } catch (t: Throwable) {
            failure = t
            throw t
        } finally {
            try {
                listener.testingFinished()
            } catch (e: Exception) {
                // With no earlier failure, an exception from testingFinished propagates on its
                // own.
                if (failure == null) throw e
                failure.addSuppressed(e)
            }
        }
    }

    private fun runTests(
        listener: TestValue.Listener,
        description: String,
        protoMap: Map<String, FunctionProto>,
        ctx: TestValue.Context,
        kernel: PluginKernel,
        transactionManager: TransactionManager,
        analyzer: CoverageAnalyzer,
    ) {
        val testValue = TestValue(listener, ctx)
        // The listener is subscribed to the kernel's error stream before the suite starts, so
        // errors raised during any test reach it.
        kernel.getErrorFlux().subscribe(TestExecutorRunTestsClosure(listener))

        listener.testSuiteStarted(description)
        // All tests share one TestValue, and each test gets its own closure passed to
        // transactionManager.run.
        protoMap.forEach { (symbol, proto) ->
            transactionManager.run(TestExecutorRunTestsClosure2x1(kernel, analyzer, listener, symbol, proto, testValue))
        }
        // Stored protocols are persisted after every test has run and before testSuiteFinished is
        // reported.
        testValue.persistStoredProtocols(TestExecutorRunTestsClosure3(transactionManager, kernel))
        listener.testSuiteFinished()
    }

    /**
     * compilationFinished comes from the finally block, so it follows compilationError on failure
     * as well as a successful compile. Exceptions other than CompileErrorException propagate to
     * the caller.
     */
    fun compile(
        listener: TestValue.Listener,
        sources: List<Source>,
        compilerConfiguration: CompilerConfiguration,
        entries: EntryContainer? = null,
        kernel: PluginKernel? = null,
    ): Output? {
        val compiled = try {
            listener.compilationStarted()
            TestRunnerSourceLoader.compileSources(sources, compilerConfiguration, entries)
        } catch (ex: CompileErrorException) {
            listener.compilationError(ex)
            return null
        } finally {
            listener.compilationFinished()
        }
        // The same in-memory transaction manager is passed to both the kernel supplier and the
        // transaction manager supplier.
        val txManager = MemoryTransactionManager()
        return Output(
            kernel = provisionSources(txManager, compiled, sources, kernel),
            transactionManager = TestExecutorCompileClosure(txManager),
            protoMap = compiled.prototypes.fromSourcesMap,
        )
    }

    /**
     * Returns a closure that captures these arguments as the kernel supplier; customPlugins may be
     * null.
     */
    private fun provisionSources(
        txManager: MemoryTransactionManager,
        compiled: CompileSuccess,
        sources: List<Source>,
        customPlugins: PluginKernel? = null,
    ): () -> PluginKernel = TestExecutorProvisionSourcesClosure(customPlugins, txManager, sources, compiled)

    /**
     * Keys are simple function names, so two functions with the same simple name collapse to the
     * last one. A function is kept when it counts as a test and the plan allows all functions or
     * names it. For example, with functions = {test_a} and allFunctions false, test_a runs but an
     * annotated b does not.
     */
    private fun Collection<Proto<out Type>>.plannedTests(plan: TestPlan.FilePlan) =
        filterIsInstance<FunctionProto>().associateBy { (it.actualType as FunctionType).simpleName() }.filter { (name, p) ->
            val runAccordingToPlan = plan.allFunctions || plan.functions.contains(name)
            functionIsTest(name, p) && runAccordingToPlan
        }

    private fun functionIsTest(name: String, p: FunctionProto): Boolean {
        // An unannotated test_x still counts as a test but logs a warning. An annotated foo counts
        // with no warning.
        val runAccordingToNamingConvention = name.startsWith("test_")
        val runAccordingToAnnotation = p.hasTestAnnotation()
        if (runAccordingToNamingConvention && !runAccordingToAnnotation) logger.warn(TestExecutorFunctionIsTestClosure(name))
        return runAccordingToAnnotation || runAccordingToNamingConvention
    }

    private fun Collection<Proto<out Type>>.annotatedTests() =
        filterIsInstance<FunctionProto>().associateBy { (it.actualType as FunctionType).simpleName() }
            .filter { it.value.hasTestAnnotation() }

    private fun FunctionProto.hasTestAnnotation() =
        (this.actualType as FunctionType).annotations.any { it.annotation == Builtins.DefinedAnnotation.test.name }

    /**
     * kernel and transactionManager are suppliers that the run methods invoke, not ready
     * instances.
     */
    data class Output(
        val kernel: (() -> PluginKernel),
        val transactionManager: (() -> TransactionManager),
        val protoMap: Multimap<URL, Proto<Type>>,
    )
}
